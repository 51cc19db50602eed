/*
 * A singleton that keeps the game's listener, the current LoginDialog and the passwords saved in
 * this run. login stores the listener and loads the configuration before showing the dialog. Every
 * login path goes through send, which shows progress, calls the backend and runs complete before
 * the caller's callback. params adds the game id and device to every request, so TheeOperate.init
 * must run first.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.account.StorageUtils;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageQueue;
import com.mivaria.operate.impl.message.recall.RecallMessage;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.ProgressDialog;
import com.mivaria.operate.support.network.HttpClient;
import com.mivaria.operate.support.security.Sign;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Talks to the backend for the login dialogs, and finishes a login: the user goes to
 * ImplOpeProvider and DLLImplApk, the login dialog closes, the message queue and the recall banner
 * start, and the game's listener hears of the user.
 */
public class LoginPresenter {
    /**
     * Codes read from "code" in the data of a failed password login, each leading to its own
     * dialog.
     */
    static final int CODE_WRONG_PASSWORD = 1001;
    static final int CODE_UNKNOWN_ACCOUNT = 1002;
    static final int CODE_VERIFY_DEVICE = 1003;
    /**
     * The whole input must be 11 digits starting with 1: "12345678901" matches, while "2345678901"
     * and "+12345678901" do not.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final LoginPresenter INSTANCE = new LoginPresenter();
    /**
     * Memory only, lost with the process; passwordLogin also writes each one to StorageUtils.
     */
    private final Map<String, String> savedPasswords = new HashMap<>();
    private AlListener<JSONObject> listener;
    private LoginDialog dialog;

    public static LoginPresenter getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the login configuration and shows the login dialog on the game activity.
     */
    public void login(AlListener<JSONObject> listener) {
        // Replaced on every call, so only the latest caller hears of the login.
        this.listener = listener;
        HttpClient.call("login/config", params().build(), result -> {
            // If the configuration fails to load, no dialog is shown; the game's listener gets the
            // failure and a toast shows the message.
            if (!result.success()) {
                ActivityExt.toast(result.message());
                listener.onFinished(new AlResult<>(false, result.message(), null));
                return;
            }
            // Shown on the game activity that init stored; any earlier dialog reference is
            // replaced.
            dialog = new LoginDialog(DLLImplApk.singleton().getProvider().gameActivity(), new LoginDialogEntity(result.data()));
            dialog.show();
        });
    }

    public boolean isPhoneValid(CharSequence phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * The password saved in this run for the account, or "".
     */
    public String findSavedPassword(String account) {
        String password = savedPasswords.get(account);
        // Never returns null, so callers can use the result as field text directly.
        return password == null ? "" : password;
    }

    /**
     * Sends ("send") or checks ("verify") an SMS code of a scene ("login", "resetPwd").
     */
    public void smsCode(String phone, String action, String scene, String code, AlListener<HttpClient.Response> listener) {
        // The action becomes the path, for example "sms/send" or "sms/verify"; code is "" when
        // sending.
        HttpClient.post("sms/" + action, params().put("phone", phone).put("scene", scene).put("code", code).build(), listener);
    }

    public void mobileLogin(Activity activity, String phone, String code) {
        send(activity, "login/phone", params().put("phone", phone).put("code", code), this::toastFailure);
    }

    /**
     * Logs in by account and password (or cbPassword, the saved one, when password is empty), or
     * as a test account. The backend may ask to verify the device, or answer that the password is
     * wrong or the account unknown.
     */
    public void passwordLogin(LoginDialog dialog, CheckEntity checkEntity, String account, String password, String cbPassword, boolean isTest) {
        Activity activity = dialog.getOwnerActivity();
        if (isTest) {
            // A test login skips the password fallback, the saved passwords and the device and
            // error dialogs.
            send(activity, "login/test", params().put("account", account).put("password", password), this::toastFailure);
            return;
        }
        // An empty typed password falls back to cbPassword: "" with cbPassword "abc" sends "abc".
        String usedPassword = TextUtils.isEmpty(password) ? cbPassword : password;
        send(activity, "login/password", params().put("account", account).put("password", usedPassword), result -> {
            // -1 when there is no data, so none of the special codes match and the failure is only
            // shown as a toast.
            int code = result.data() == null ? -1 : result.data().optInt("code");
            if (result.success()) {
                // Saved only after a success, in memory and under md5(account) plus keySuffix.
                savedPasswords.put(account, usedPassword);
                StorageUtils.save(Sign.md5(account) + StorageUtils.keySuffix, usedPassword);
            } else if (code == CODE_VERIFY_DEVICE) {
                String phone = result.data().optJSONObject("result").optString("phone");
                // Verifying yields a token; logging in with it through "login/token" completes the
                // login like any other path.
                new DeviceVerifyDialog(activity, checkEntity, phone, token ->
                        send(activity, "login/token", params().put("token", token.data()), this::toastFailure)).show();
            } else if (code == CODE_WRONG_PASSWORD || code == CODE_UNKNOWN_ACCOUNT) {
                // The flag tells the dialog whether the account is unknown. A positive choice
                // returns to phone login with the account filled in.
                new ErrorTipsDialog(activity, result.message(), code == CODE_UNKNOWN_ACCOUNT, choice -> {
                    if (choice.success()) {
                        dialog.switchTo("phone", account);
                    }
                }).show();
            } else {
                toastFailure(result);
            }
        });
    }

    /**
     * Logs in with the platform app's authorization code.
     */
    public void appLogin(Activity activity, String authCode, AlListener<JSONObject> after) {
        // A failure shows a toast first; after runs on every outcome, and on success complete has
        // already run.
        send(activity, "login/app", params().put("auth_code", authCode), result -> {
            toastFailure(result);
            after.onFinished(result);
        });
    }

    /**
     * Sets a new password with the token of a verified "resetPwd" code.
     */
    public void resetPassword(String phone, String token, String password, AlListener<JSONObject> listener) {
        // Calls the backend directly, with no progress dialog and no complete step; the listener
        // handles the outcome.
        HttpClient.call("password/reset", params().put("phone", phone).put("token", token).put("password", password).build(), listener);
    }

    private DLLJson params() {
        // A new builder each call, so the parameters of one request never leak into the next.
        return new DLLJson().put("game_id", ImplOpeProvider.singleton().game().id).put("device", ImplOpeProvider.singleton().game().deviceId());
    }

    private void send(Activity activity, String path, DLLJson params, AlListener<JSONObject> after) {
        final ProgressDialog progress = ProgressDialog.show(activity, Res.string("thee_ope_loading"));
        HttpClient.call(path, params.build(), result -> {
            // Dismissed first, on any outcome, before complete or the caller's callback.
            progress.dismiss();
            if (result.success()) {
                // Runs before after, so the dialog is closed and the game told before the caller
                // reacts.
                complete(result.data());
            }
            after.onFinished(result);
        });
    }

    /**
     * The user and uid are stored before the game's listener runs, so the listener already sees
     * the logged-in state.
     */
    private void complete(JSONObject user) {
        ImplOpeProvider.singleton().setUser(user);
        DLLImplApk.singleton().getProvider().setUid(user.optString("uid"));
        if (dialog != null) {
            dialog.dismiss();
        }
        // The message queue is cancelled and then started again with consume(null) for the new
        // user.
        MessageQueue.getInstance().cancel();
        MessageQueue.getInstance().consume(null);
        RecallMessage.requestBanner();
        if (listener != null) {
            listener.onFinished(new AlResult<>(AlResult.OK, user));
        }
    }

    private void toastFailure(AlResult<JSONObject> result) {
        // Only failures show a toast; a success is silent.
        if (!result.success()) {
            ActivityExt.toast(result.message());
        }
    }
}
