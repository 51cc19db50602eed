/*
 * Drives the lower part of the login dialog for the onekey, test, phone and password login types.
 * fillLoginLayout fills the shared texts and either enables the commit button or attaches watchers
 * that enable it only while both inputs are non-empty; bindCommitClick routes each commit click by
 * the same type string to that type's submit method. Every path but test login checks the
 * agreement box first and, when it is unchecked, shows a protocol dialog whose callback checks
 * both agreement boxes and then runs the submit.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.account.StorageUtils;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.component.DefaultTextWatcher;
import com.mivaria.operate.support.security.Sign;

/**
 * 登录对话框底部的具体登录布局处理
 * 一键登录（onekey）、手机登录（phone ）、密码登录（password）和测试登录（test）功能的类
 */
class BottomLayoutHelper {
    public BottomLayoutHelper() {}

    // 手机登录按钮的状态
    public static void refreshMobileButton(LoginDialog dialog) {
        updateMobileButtonState(dialog);
    }

    // 密码登录的按钮状态
    public static void refreshPasswordButton(LoginDialog dialog) {
        updatePasswordButtonState(dialog);
    }

    // 密码登录逻辑
    public static void handlePasswordLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        preparePasswordLogin(dialog, loginDialogEntity);
    }

    // 密码登录按钮状态更新
    public static void updatePasswordButtonState(LoginDialog dialog) {
        EditText edtAccount = dialog.findViewById(Res.id("thee_ope_account_psw_id_edt_phone"));
        EditText edtPassword = dialog.findViewById(Res.id("thee_ope_account_psw_id_edt_code"));
        // TextUtils.isEmpty counts both null and zero-length text as empty, so the button is
        // enabled only when both fields hold at least one character; whitespace alone counts as
        // filled.
        boolean enableButton = !TextUtils.isEmpty(edtAccount.getText()) && !TextUtils.isEmpty(edtPassword.getText());
        TextView tvCommit = dialog.findViewById(Res.id("thee_ope_account_id_tv_commit"));
        tvCommit.setTextColor(Color.parseColor(enableButton ? "#FFFFFF" : "#FF959D"));
        tvCommit.setEnabled(enableButton);
    }

    // 绑定帮助按钮和协议勾选框
    public static void bindHelpAndAgreement(LoginDialog dialog) {
        TextView tvHelp = dialog.findViewById(Res.id("thee_ope_account_id_tv_help"));
        CheckBox cbAppAgreement = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox cbAgreement = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        // Help click opens customer service and records the help event; unlike the app panel's
        // help handler it sets only the action, so eventPage keeps whatever value an earlier
        // handler left in the shared static field.
        tvHelp.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                CustomerProvider.getInstance().openService(dialog.getOwnerActivity(), true);
                EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_help_button"));
                EventReport.report();
            }
        });
        cbAgreement.setOnClickListener(v -> {
            // Mirrors this box onto the app-panel box; unlike the app panel's handler, the policy
            // event is reported on both check and uncheck.
            cbAppAgreement.setChecked(cbAgreement.isChecked());
            EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_policy_check"));
            EventReport.report();
        });
    }

    // 手机登录设置键盘输入时，更新按钮状态
    public static void bindMobileTextWatchers(LoginDialog dialog) {
        EditText edtPhone = dialog.findViewById(Res.id("thee_ope_account_mobile_id_edt_phone"));
        EditText edtCode = dialog.findViewById(Res.id("thee_ope_account_mobile_id_edt_code"));
        // Sets the button once from the current text before any typing, since the watcher fires
        // only on later edits.
        updateMobileButtonState(dialog);
        // One watcher serves both fields, because either edit can change whether both are filled.
        DefaultTextWatcher textWatcher = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                refreshMobileButton(dialog);
            }
        };
        edtPhone.addTextChangedListener(textWatcher);
        edtCode.addTextChangedListener(textWatcher);
    }

    // 密码登录设置键盘输入时更新按钮状态
    public static void bindPasswordTextWatchers(LoginDialog dialog) {
        EditText edtAccount = dialog.findViewById(Res.id("thee_ope_account_psw_id_edt_phone"));
        EditText edtPassword = dialog.findViewById(Res.id("thee_ope_account_psw_id_edt_code"));
        // As in the mobile case, the initial refresh covers any text already present when the
        // watchers are attached.
        updatePasswordButtonState(dialog);
        DefaultTextWatcher textWatcher = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                refreshPasswordButton(dialog);
            }
        };
        edtAccount.addTextChangedListener(textWatcher);
        edtPassword.addTextChangedListener(textWatcher);
    }

    // 完成一键登录逻辑
    public static void handleOneKeyLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        submitOneKeyLogin(dialog, loginDialogEntity);
    }

    // 完成phone登录逻辑
    public static void handleMobileLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        submitMobileLogin(dialog, loginDialogEntity);
    }

    // 手机登录按钮状态
    public static void updateMobileButtonState(LoginDialog dialog) {
        EditText edtPhone = dialog.findViewById(Res.id("thee_ope_account_mobile_id_edt_phone"));
        EditText edtCode = dialog.findViewById(Res.id("thee_ope_account_mobile_id_edt_code"));
        // Same rule as the password form: both fields non-empty, with no format check on phone or
        // code.
        boolean enableButton = !TextUtils.isEmpty(edtPhone.getText()) && !TextUtils.isEmpty(edtCode.getText());
        TextView tvCommit = dialog.findViewById(Res.id("thee_ope_account_id_tv_commit"));
        tvCommit.setTextColor(Color.parseColor(enableButton ? "#FFFFFF" : "#FF959D"));
        tvCommit.setEnabled(enableButton);
    }

    // 完成test登录逻辑
    public static void handleTestLogin(LoginDialog dialog, CheckEntity loginDialogCheckEntity) {
        submitTestLogin(dialog, loginDialogCheckEntity);
    }

    // 完成测试号登录
    public static void submitTestLogin(LoginDialog dialog, CheckEntity loginDialogCheckEntity) {
        EditText edtName = dialog.findViewById(Res.id("thee_ope_account_test_id_edt_name"));
        EditText edtPsw = dialog.findViewById(Res.id("thee_ope_account_test_id_edt_psw"));
        // Test login trims both inputs and passes an empty saved password and true as the last
        // flag, whereas the password path passes false.
        String name = edtName.getText().toString().trim();
        String psw = edtPsw.getText().toString().trim();
        LoginPresenter.getInstance().passwordLogin(dialog, loginDialogCheckEntity, name, psw, "", true);
    }

    // 账号登录界面资源加载
    public static void fillLoginLayout(LoginDialog dialog, String loginTypeLovName, String protocolName, String commitName, String appLoginName, String help) {
        AlignTextView atvAgreement = dialog.findViewById(Res.id("thee_ope_account_id_atv_agreement"));
        atvAgreement.setLabel(protocolName, Res.color("thee_ope_color_bind_skip"), 3f, 12);
        TextView tvCommit = dialog.findViewById(Res.id("thee_ope_account_id_tv_commit"));
        TextView tvApp = dialog.findViewById(Res.id("thee_ope_account_id_tv_app"));
        TextView tvHelp = dialog.findViewById(Res.id("thee_ope_account_id_tv_help"));
        tvCommit.setText(commitName);
        tvApp.setText(appLoginName);
        // An empty or null app-login label hides the link with GONE, so it takes no space.
        tvApp.setVisibility(TextUtils.isEmpty(appLoginName) ? View.GONE : View.VISIBLE);
        tvHelp.setText(help);
        // loginTypeLovName must not be null, since switching on a null String throws
        // NullPointerException; an unknown type matches no case and leaves the button as it was.
        switch (loginTypeLovName) {
            // Onekey and test need no typed input, so the button is enabled straight away.
            case "onekey":
            case "test":
                tvCommit.setTextColor(Color.parseColor("#FFFFFF"));
                tvCommit.setEnabled(true);
                break;
            // Phone and password attach watchers, whose initial refresh sets the first button
            // state.
            case "phone":
                BottomLayoutHelper.bindMobileTextWatchers(dialog);
                break;
            case "password":
                BottomLayoutHelper.bindPasswordTextWatchers(dialog);
                break;
        }
    }

    // 完成一键登录
    public static void submitOneKeyLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        CheckBox cbAppAgreement = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox cbAgreement = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        // Only the account-layout box is checked here; the app-panel box is set too in the
        // callback so both panels agree afterwards.
        if (cbAgreement.isChecked()) {
            dialog.appLoginLauncher.launch(dialog.getOwnerActivity());
        } else {
            CheckProtocolDialog protocolDialog = new CheckProtocolDialog(dialog.getOwnerActivity(), loginDialogEntity.getProtocolUrl(), "onekey", result -> {
                cbAppAgreement.setChecked(true);
                cbAgreement.setChecked(true);
                dialog.appLoginLauncher.launch(dialog.getOwnerActivity());
            });
            protocolDialog.show();
        }
    }

    // 完成密码登录逻辑
    public static void preparePasswordLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        EditText edtAccount = dialog.findViewById(Res.id("thee_ope_account_psw_id_edt_phone"));
        EditText edtPassword = dialog.findViewById(Res.id("thee_ope_account_psw_id_edt_code"));
        String account = edtAccount.getText().toString();
        String password = edtPassword.getText().toString();
        // Looks for a password saved by the presenter for this exact account text first; the
        // account and password are read untrimmed, unlike the mobile and test paths.
        String cbPassword = LoginPresenter.getInstance().findSavedPassword(account);
        if (cbPassword.isEmpty()) {
            // Nothing saved in the presenter: the value stored under the key built from Sign.md5
            // of the account plus StorageUtils.keySuffix is loaded, and the submit runs inside the
            // callback, so it happens only once the load reports back; a failed load submits with
            // an empty saved password.
            StorageUtils.load(Sign.md5(account) + StorageUtils.keySuffix, result -> {
                String localPassword = result.success() ? result.message() : "";
                submitPasswordLogin(dialog, loginDialogEntity, account, password, localPassword);
            });
        } else {
            // A presenter hit is submitted at once and then written to storage under the same key,
            // so a later attempt can find it through the load path.
            submitPasswordLogin(dialog, loginDialogEntity, account, password, cbPassword);
            StorageUtils.save(Sign.md5(account) + StorageUtils.keySuffix, cbPassword);
        }
    }

    // 完成手机登录
    public static void submitMobileLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity) {
        CheckBox cbAppAgreement = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox cbAgreement = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        EditText edtPhone = dialog.findViewById(Res.id("thee_ope_account_mobile_id_edt_phone"));
        EditText edtCode = dialog.findViewById(Res.id("thee_ope_account_mobile_id_edt_code"));
        // Phone and code are trimmed and read before the consent check, so the callback submits
        // the values as they were at click time, not later edits.
        String phone = edtPhone.getText().toString().trim();
        String code = edtCode.getText().toString().trim();
        if (cbAgreement.isChecked()) {
            LoginPresenter.getInstance().mobileLogin(dialog.getOwnerActivity(), phone, code);
        } else {
            Activity activity = dialog.getOwnerActivity();
            // On confirm both boxes are checked and mobileLogin runs with the values captured
            // above.
            CheckProtocolDialog protocolDialog = new CheckProtocolDialog(activity, loginDialogEntity.getProtocolUrl(), "phone", result -> {
                cbAppAgreement.setChecked(true);
                cbAgreement.setChecked(true);
                LoginPresenter.getInstance().mobileLogin(activity, phone, code);
            });
            protocolDialog.show();
        }
    }

    // 对话框的提交按钮,4种点击执行逻辑
    public static void bindCommitClick(LoginDialog dialog, LoginDialogEntity loginDialogEntity, String currentLoginType) {
        TextView tvCommit = dialog.findViewById(Res.id("thee_ope_account_id_tv_commit"));
        tvCommit.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // The login-button event is reported on every click before dispatch, even for a
                // type that matches no case and so does nothing more.
                EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_login_dialog_login_button"));
                EventReport.report();
                // currentLoginType is fixed when the listener is bound, so changing the login type
                // needs bindCommitClick to run again.
                switch (currentLoginType) {
                    case "onekey":
                        BottomLayoutHelper.handleOneKeyLogin(dialog, loginDialogEntity);
                        break;
                    case "test":
                        // Test login skips the agreement check and uses the entity's check part
                        // directly.
                        BottomLayoutHelper.handleTestLogin(dialog, loginDialogEntity.getCheckEntity());
                        break;
                    case "phone":
                        BottomLayoutHelper.handleMobileLogin(dialog, loginDialogEntity);
                        break;
                    case "password":
                        BottomLayoutHelper.handlePasswordLogin(dialog, loginDialogEntity);
                        break;
                }
            }
        });
    }

    // 完成密码登录
    public static void submitPasswordLogin(LoginDialog dialog, LoginDialogEntity loginDialogEntity, String account, String password, String cbPassword) {
        CheckBox cbAppAgreement = dialog.findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox cbAgreement = dialog.findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        // account, password and the saved password are the caller's values; the callback path
        // resubmits exactly these after both boxes are checked.
        if (cbAgreement.isChecked()) {
            LoginPresenter.getInstance().passwordLogin(dialog, loginDialogEntity.getCheckEntity(), account, password, cbPassword, false);
        } else {
            CheckProtocolDialog protocolDialog = new CheckProtocolDialog(dialog.getOwnerActivity(), loginDialogEntity.getProtocolUrl(), "password", result -> {
                cbAppAgreement.setChecked(true);
                cbAgreement.setChecked(true);
                LoginPresenter.getInstance().passwordLogin(dialog, loginDialogEntity.getCheckEntity(), account, password, cbPassword, false);
            });
            protocolDialog.show();
        }
    }
}
