/*
 * Builds an Intent for the ROUTE action whose "data" extra is a JSON string naming a router and
 * its params, then either starts the vending app with it or falls back to a download. The setters
 * fill the instance fields intent and path, so one of the intent setters must run before
 * launchVendingApp. If intent is still null, the launch turns into a download. On the start path,
 * a platform code is requested asynchronously and prepareAndStart adds the caller package, user
 * info and cloud or profile extras before startActivityWithIntent fires the intent.
 * sendRouteIntent and installAppAndLaunch are static shortcuts that start from the game activity
 * directly.
 */
package com.mivaria.operate.impl.vending.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplPlatformCodeProvider;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.support.DLLDevice;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.impl.vending.download.VendingAppDownload;
import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供 启动 VendingApp 的意图（具体，唤起哪个页面等），和 启动
 */
public class ImplVendingAppAction {
    /**
     * Null until an intent setter runs; launchVendingApp then treats it as unlaunchable and takes
     * the download branch.
     */
    public Intent intent;
    /**
     * Sent as the "intent_external_trace" extra in prepareAndStart; it stays null if no path
     * setter was called.
     */
    public String path;
    public static final String ACTION_ROUTE = "com.ssbq.vending.action.ROUTE";

    // -------------------------- 设置 action --------------------------

    public ImplVendingAppAction setPath(String path) {
        // Path setters and intent setters touch different fields, so they can be chained in either
        // order.
        this.path = new ImplFromPathBuilder().path(path).build();
        return this;
    }

    public ImplVendingAppAction setPathByResId(int resId) {
        return setPath(DLLRes.getString(resId));
    }

    /**
     * The resource string is formatted with p1 and p2 by the builder before it is built.
     */
    public ImplVendingAppAction setFormattedPath(int resId, String p1, String p2) {
        this.path = new ImplFromPathBuilder().format(DLLRes.getString(resId), p1, p2).build();
        return this;
    }

    public ImplVendingAppAction setPostDetail(int postId) {
        intent = buildPostDetailIntent(postId);
        return this;
    }

    /**
     * For postId 42 the data extra becomes {"router":"post/detail","params":{"id":42}}; a
     * JSONException is rethrown unchecked rather than logged as in setHome.
     */
    public Intent buildPostDetailIntent(int postId) {
        Intent intent = new Intent(ACTION_ROUTE);
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("id", postId);
            jsonData.put("router", "post/detail");
            jsonData.put("params", jsonParams);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        intent.putExtra("data", jsonData.toString());
        return intent;
    }

    /**
     * Params are filled before they are attached to jsonData. If the game id lookup throws,
     * jsonData stays empty, the error is only logged, and the intent still carries "{}" as data.
     */
    public ImplVendingAppAction setHome() {
        intent = new Intent(ACTION_ROUTE);
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("tab_keys", "main-indexRecommend");
            jsonParams.put("big_r_game_id", ImplOpeProvider.singleton().game().id);
            jsonParams.put("big_r_style_index", 3);
            jsonData.put("router", "home");
            jsonData.put("params", jsonParams);
        } catch (Throwable e) {
            AlLog.e(e, "VendingAppAction exception: %s", e.getMessage());
        }
        intent.putExtra("data", jsonData.toString());
        return this;
    }

    public ImplVendingAppAction setGameDetail() {
        intent = new Intent(ACTION_ROUTE);
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("id", ImplOpeProvider.singleton().game().id);
            jsonData.put("router", "game/detail");
            jsonData.put("params", jsonParams);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        intent.putExtra("data", jsonData.toString());
        return this;
    }


    /**
     * Unlike the other routes, game_pkg and from_type sit at the top level rather than under
     * "params", and from_type is always 1.
     */
    public ImplVendingAppAction setDoubleOpening() {
        intent = new Intent(ACTION_ROUTE);

        String data = new DLLJson().put("router", "double/opening").put("game_pkg", App.packageName()).put("from_type", 1).toString();
        intent.putExtra("data", data);

        return this;
    }

    /**
     * If building the JSON fails, the intent has no "data" extra; prepareAndStart then skips the
     * JSON enrichment because data is empty.
     */
    public ImplVendingAppAction setMultiAppStart() {
        intent = new Intent(ACTION_ROUTE);
        try {
            String data = new DLLJson().put("router", "multi_app_start").put("params", new JSONObject().put("package", App.packageName())).toString();
            intent.putExtra("data", data);
        } catch (Throwable e) {
            AlLog.e(e, "VendingAppAction exception: %s", e.getMessage());
        }
        return this;
    }

    /**
     * Only the router key is sent, with no params object.
     */
    public ImplVendingAppAction setCouponCenter() {
        intent = new Intent(ACTION_ROUTE);
        intent.putExtra("data", new DLLJson().put("router", "yhq/center").toString());
        return this;
    }

    public static void installAppAndLaunch(String path) {
        // On a device that is not an emulator, the same referrer string is recorded on two tracker
        // events and on the shared event attribute. It then launches with needDownload true, so an
        // installed but unsupported version goes to download. On an emulator only a toast is
        // shown, chosen by whether the first supported ABI contains "_64".
        if (!DLLDevice.isEmulator()) {
            Tracker.opt("install_app_success").put("referrer", DLLRes.getString(Res.string("thee_ope_impl_vending_app_multi_report")));
            Tracker.opt("download_app_popup_click").put("referrer", DLLRes.getString(Res.string("thee_ope_impl_vending_app_multi_report")));
            ImplEventId.EventAttribute.referrer = DLLRes.getString(Res.string("thee_ope_impl_vending_app_multi_report"));
            new ImplVendingAppAction().setPath(path).setMultiAppStart().launchVendingApp(DLLImplApk.singleton().getProvider().gameActivity(),true);
        } else if (Build.SUPPORTED_ABIS[0].contains("_64")) {
            DLLToast.show(Res.string("thee_ope_impl_vending_app_multi_emulator_no_support_toast"));
        } else {
            DLLToast.show(Res.string("thee_ope_impl_vending_app_multi_no_support_toast"));
        }
    }

    /**
     * gameId must parse as an integer; Integer.valueOf otherwise throws NumberFormatException
     * here, outside sendRouteIntent's try. The channel is the report format filled with gameId,
     * gameName and the download-type text, which is itself formatted with the same two values.
     */
    public void reportGameDownload(String gameId, String gameName) {
        JSONObject params = new DLLJson().put("id", Integer.valueOf(gameId)).put("auto_download", true).build();
        String downloadType = DLLRes.getString(Res.string("thee_ope_impl_event_download_type_high_speed"), gameId, gameName);
        sendRouteIntent(params, "game/detail", DLLRes.getString(Res.string("thee_ope_impl_platform_report_format_string"), gameId, gameName, downloadType));
    }

    /**
     * Opens the home classify tab; the channel combines the current game id, classifyType and the
     * general download-type text.
     */
    public void reportHomeClassify(String classifyType) {
        JSONObject params = new DLLJson().put("tab_keys", "main-indexClassify").build();
        String gameId = ImplOpeProvider.singleton().game().id;
        String classifyText = DLLRes.getString(Res.string("thee_ope_impl_event_download_type_general"));
		sendRouteIntent(params, "home", DLLRes.getString(Res.string("thee_ope_impl_platform_report_format_string"), gameId, classifyType, classifyText));
    }

    // -------------------------- start and download --------------------------

    public static void sendRouteIntent(JSONObject params, String path, String channel) {
        // Unlike the instance flow, there is no install or version check, no explicit package and
        // no user info; every failure is only logged.
        try {
            JSONObject data = new JSONObject();
            data.put("router", path);
            data.put("params", params);

            data.put("sdk_back_info", new JSONObject().put("pkg", App.packageName()));

            Intent intent = new Intent(ACTION_ROUTE);
            intent.putExtra("data", data.toString());
            intent.putExtra("intent_external_trace", channel);

            // If nothing handles the ROUTE action, startActivity throws ActivityNotFoundException,
            // which the catch below logs.
            DLLImplApk.singleton().getProvider().gameActivity().startActivity(intent);
        } catch (Throwable e) {
            AlLog.e(e.toString());
        }
    }

    /**
     * @param needDownload 为 true 时，已安装但未通过 VendingAppChecker 检查的应用也走下载流程
     */
    public void launchVendingApp(Activity activity, boolean needDownload) {
        activity.runOnUiThread(() -> {
            // True only when the caller asked for it and the app is installed but its version is
            // not supported, which means an outdated install rather than a missing one.
            boolean isDownload = needDownload && AlChecker.isVendingAppInstalled() && !VendingAppChecker.isVersionSupported();
            // 没安装 VendingApp 或 app 版本过低
            if (intent == null || !AlChecker.isIntentSupported(intent) || isDownload) {
                // A cloud game with an outdated install only gets an update toast; otherwise the
                // download is started with isDownload passed along.
                if (isDownload && ImplOpeProvider.singleton().game().isCloud()) {
                    DLLToast.show(Res.string("thee_ope_recall_update_version"));
                } else {
                    new VendingAppDownload().download(activity, isDownload);
                }
            } else { // 启动 VendingApp
                try {
                    // The start runs in the result callback. This try covers only failures thrown
                    // synchronously by request; errors inside prepareAndStart are caught there.
                    ImplPlatformCodeProvider.request(result -> prepareAndStart(activity, result.data()));
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                    DLLToast.show(Res.string("thee_ope_impl_vending_app_start_error"));
                }
            }
        });
    }

    public void prepareAndStart(Activity activity, String aCode) {
        try {
            // The shared intent field is changed in place, so a second launch writes the same
            // extra keys again and overwrites them.
            String data = intent.getStringExtra("data");

            // 设置目标 APP 的包名
            String installVendingPackage = VendingAppChecker.installedPackage();
            // With no installed package found, the intent stays implicit and user_info, uid, nick
            // and profile extras are all skipped.
            boolean hasTargetPackage = !TextUtils.isEmpty(installVendingPackage);
            if (hasTargetPackage) {
                intent.setPackage(installVendingPackage);
            }

            // 处理 datas
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataObj = new JSONObject(data);

                // 写入客户端参数
                JSONObject customeObj = new JSONObject().put("pkg", App.packageName());
                // Replaces any sdk_back_info the data already held with the caller's package name.
                dataObj.put("sdk_back_info", customeObj);

                // 写入用户信息
                if (hasTargetPackage && dataObj.optJSONObject("user_info") == null && !TextUtils.isEmpty(ImplOpeProvider.singleton().user().uid)) {
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("uid", String.valueOf(ImplOpeProvider.singleton().user().uid));
                    userInfo.put("a_code", aCode);
                    dataObj.put("user_info", userInfo);
                }

                intent.putExtra("data", dataObj.toString());
            }
            // When no path setter ran, the value is null.
            intent.putExtra("intent_external_trace", path);
            // Cloud games also carry the device id and the start time in epoch milliseconds.
            if (ImplOpeProvider.singleton().game().isCloud()) {
                intent.putExtra("from_cloud", true);
                intent.putExtra("device", ImplOpeProvider.singleton().game().deviceId());
                intent.putExtra("send_at", System.currentTimeMillis());
            }
            if (hasTargetPackage) {
                intent.putExtra("uid", ImplOpeProvider.singleton().user().uid);
                intent.putExtra("user_nick", ImplOpeProvider.singleton().user().nick);
                // Only profile is null-checked here; user() is dereferenced above without a check.
                if (ImplOpeProvider.singleton().profile() != null) {
                    intent.putExtra("show_phone", ImplOpeProvider.singleton().profile().showPhone());
                    intent.putExtra("auth_key", ImplOpeProvider.singleton().profile().authKey());
                    intent.putExtra("user_icon", ImplOpeProvider.singleton().profile().icon());
                }
            }

            startActivityWithIntent(activity);
        } catch (Throwable e) {
            AlLog.e(e, " exception: %s", e.getMessage());
            DLLToast.show(Res.string("thee_ope_impl_vending_app_start_error"));
        }
    }

    public final void startActivityWithIntent(Activity activity) {
        // 只记录 extra 的键，不输出 auth_key 等敏感值
        AlLog.v("Use VendingApp Intent, action=[%s], extra=[%s]", intent.getAction(),
                intent.getExtras() != null ? intent.getExtras().keySet() : null);
        try {

            // An invalid activity only shows a toast; no retry is scheduled here.
            if (AlChecker.isActivityValid(activity)) {
                activity.startActivity(intent);
                AlContext.Options options = AlContext.options();
                // overridePendingTransition has to come right after startActivity for the
                // configured enter and exit animations to apply.
                activity.overridePendingTransition(options.startInAnim, options.startOutAnim);
            } else {
                DLLToast.show(Res.string("thee_ope_impl_vending_app_start_error_activity"));
                AlLog.v("page error, retry later");
            }
        } catch (Throwable e) {
            AlLog.e(e, " exception: %s", e.getMessage());
            DLLToast.show(Res.string("thee_ope_impl_vending_app_start_error"));
        }
    }
}
