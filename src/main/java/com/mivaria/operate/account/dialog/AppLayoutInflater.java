/*
 * Wires the app-login panel of the login dialog: fillAppLayout puts the parsed app-login texts,
 * logo and tips into the views, and the bind methods attach click handlers for help, the agreement
 * box, the authorize button and the switch to other login types. Each handler writes the event
 * action and page into the shared static EventId.EventAttribute fields before calling
 * EventReport.report. The authorize path ends in launchAppLogin, which either opens the app-login
 * screen or, when the platform check fails, starts the vending-app download.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaria.operate.account.app.AppLoginFragment;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.action.VendingAppDownload;
import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.network.NetworkImageLoader;
import com.mivaria.operate.support.network.NetworkImageView;

import java.util.ArrayList;

/**
 * APP登录链接布局处理
 */
class AppLayoutInflater {
    public AppLayoutInflater() {}

    /**
     * Public entry that only forwards to launchAppLogin; the authorize click and the
     * protocol-confirm callback both go through here.
     */
    public static void openAppLogin(Activity activity) {
        launchAppLogin(activity);
    }

    public static void bindHelpClick(LoginDialog dialog) {
        TextView tvHelp = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_help"));
        tvHelp.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // Opens customer service for the dialog's owner activity, then records a
                // help-button event tagged with the app-login page.
                CustomerProvider.getInstance().openService(dialog.getOwnerActivity(), true);
                EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_help_button"));
                EventId.EventAttribute.eventPage = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
                EventReport.report();
            }
        });
    }

    public static void fillAppLayout(LoginDialog dialog, LoginDialogEntity loginDialogEntity, ArrayList<String> loginTypesLovNames) {
        Activity activity = dialog.getOwnerActivity();
        TextView tvAppType = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_type_app"));
        NetworkImageView nivLogo = dialog.findViewById(Res.id("thee_ope_account_id_app_niv_logo"));
        AlignTextView atvAppTips = dialog.findViewById(Res.id("thee_ope_account_id_app_atv_agreement"));
        TextView tvAppBtn = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_auth"));
        TextView tvStartCollection = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_start_collection"));
        TextView tvAppHelp = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_help"));
        // Reads every text from the entity's app-login part, so that part must be present when
        // this is called.
        APPLoginEntity appLoginEntity = loginDialogEntity.getAppLoginEntity();
        tvAppType.setText(appLoginEntity.getTitle());
        // The same drawable is passed as both the default and the error image.
        NetworkImageLoader.newInstance(3).url(appLoginEntity.getLogo())
                .extraHeaders("referer", "https://sdk.example")
                .defaultImageResId(Res.drawable("thee_ope_net_ic_non_default"))
                .errorImageResId(Res.drawable("thee_ope_net_ic_non_default"))
                .into(nivLogo);
        atvAppTips.setLabel(appLoginEntity.getTips(), Res.color("thee_ope_color_bind_skip"), 3f, 12);
        // Tapping a link inside the tips hands the link's data to ALabelSupport to open from the
        // owner activity.
        atvAppTips.setOnALabelClick(result -> ALabelSupport.open(activity, result.data()));
        tvAppBtn.setText(appLoginEntity.getButtonName());
        tvStartCollection.setText(appLoginEntity.getOtherButtonName());
        tvAppHelp.setText(appLoginEntity.getHelp());
        // With no other login types the row becomes INVISIBLE rather than GONE, so it keeps its
        // space in the layout and the panel height does not change.
        dialog.findViewById(Res.id("thee_ope_account_id_app_ll_start_collection")).setVisibility(loginTypesLovNames.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    public static void launchAppLogin(Activity activity) {
        // When the platform check passes, the app login runs in a translucent OperateActivity
        // hosting AppLoginFragment; otherwise the referrer is recorded and the user is sent to the
        // vending-app download instead.
        if (PlatformHelper.isSupported(true)) {
            AbsActivity.Launcher(activity, OperateActivity.class)
                    .fragment(AppLoginFragment.class)
                    .theme(Res.style("thee.Operate.Theme.Activity.Translucent"))
                    .start();
        } else {
            EventId.EventAttribute.eventReferrer = Res.getString(Res.string("thee_ope_event_id_vending_app_download_pop_referrer_login_dialog"));
            new VendingAppDownload().download(activity, false);
        }
    }

    public static void bindAgreementCheck(LoginDialog dialog) {
        CheckBox cbAppAgreement = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox cbAgreement = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        // Copies this box's state onto the account-layout box so both panels show the same
        // consent; the event is reported only when the box becomes checked.
        cbAppAgreement.setOnClickListener(v -> {
            cbAgreement.setChecked(cbAppAgreement.isChecked());
            EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_policy_check"));
            EventId.EventAttribute.eventPage = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
            if (cbAppAgreement.isChecked()) {
                EventReport.report();
            }
        });
    }

    public static void bindAuthClick(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        Activity activity = dialog.getOwnerActivity();
        TextView tvAppBtn = dialog.findViewById(Res.id("thee_ope_account_id_app_tv_auth"));
        CheckBox cbAppAgreement = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox cbAgreement = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        tvAppBtn.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // The login-button event is reported on every click, before the consent check
                // decides whether login proceeds.
                EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
                EventId.EventAttribute.eventPage = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
                EventReport.report();
                // With consent already given the login starts at once; otherwise a protocol dialog
                // with the quick tag is shown, and the login starts only from its callback, after
                // both boxes are checked.
                if (cbAppAgreement.isChecked()) {
                    openAppLogin(activity);
                } else {
                    CheckProtocolDialog dialog = new CheckProtocolDialog(activity, loginDialogEntity.getProtocolUrl(), "quick", result -> {
                        cbAppAgreement.setChecked(true);
                        cbAgreement.setChecked(true);
                        openAppLogin(activity);
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * The caller's listener decides what the other-login click does; this handler only reports the
     * event and passes AlResult.OK.
     */
    public static void bindOtherLoginClick(LoginDialog dialog, AlListener<Void> loadedListener) {
        dialog.findViewById(Res.id("thee_ope_account_id_app_ll_start_collection")).setOnClickListener(v -> {
            EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_other_login_action"));
            EventId.EventAttribute.eventPage = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login"));
            EventReport.report();
            loadedListener.onFinished(AlResult.OK);
        });
    }
}
