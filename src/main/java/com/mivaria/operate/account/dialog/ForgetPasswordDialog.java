/*
 * Runs the first step of a password reset. The user enters a phone number, requests an SMS code
 * and submits it; a verified code opens ResetPasswordDialog with the returned token. Text watchers
 * and focus listeners keep the send, next and clear buttons in step with the two inputs. The
 * counting field is state shared by startCountdown, which sets it on each tick and clears it on
 * the last, and by the phone watcher, which leaves the send button alone while counting is true.
 * The back arrow and the back key both show the LoginDialog again before dismissing this one.
 */
package com.mivaria.operate.account.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.provider.TimeMachine;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.component.DefaultTextWatcher;

import org.json.JSONObject;

class ForgetPasswordDialog extends BaseLoginDialog {

    /**
     * Shown again on back navigation, and passed on to ResetPasswordDialog after verification.
     */
    public final LoginDialog loginDialog;
    public final PSWLoginEntity entity;
    /**
     * Used only to prefill the input; both requests read the phone from the input instead.
     */
    public final String phone;

    /**
     * Set in initView; updateSendButtonState, updateNextButton and dismiss read it, so initView
     * must have run before they are called.
     */
    public EditText phoneInput;
    /**
     * True while the send countdown runs; while it is set, edits to the phone field do not
     * re-enable the send button.
     */
    public boolean counting;

    public ForgetPasswordDialog(LoginDialog login, PSWLoginEntity entity, String phone) {
        super(login.getOwnerActivity(), new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_dialog_reset_password"))
                .width(Res.dimen("thee_dialog_width_medium")));
        // getOwnerActivity() is used for the input method service and the help link.
        setOwnerActivity(login.getOwnerActivity());
        this.loginDialog = login;
        this.entity = entity;
        this.phone = phone;
    }

    public static EditText getPhoneInput(ForgetPasswordDialog dialog) {
        return dialog.phoneInput;
    }

    public static boolean isCounting(ForgetPasswordDialog dialog) {
        return dialog.counting;
    }

    public static void refreshSendButton(ForgetPasswordDialog dialog) {
        dialog.updateSendButtonState();
    }

    @Override
    public void dismiss() {
        // Restores the send label and recomputes the button state from the phone text before
        // closing, so the button does not keep a countdown label.
        setViewText(Res.id("thee_ope_account_btn_send_code"), Res.string("thee_ope_account_reset_pwd_send_code"));
        updateSendButtonState();
        super.dismiss();
    }

    @Override
    public void initView() {
        phoneInput = findViewById(Res.id("thee_ope_account_et_phone"));
        final EditText codeInput = findViewById(Res.id("thee_ope_account_et_verify_code"));
        // A valid preset phone is written before bindListeners adds the watchers, so the send
        // button state is updated by hand here. Focus then goes to the code field instead of the
        // phone field.
        if (LoginPresenter.getInstance().isPhoneValid(phone)) {
            phoneInput.setText(phone);
            updateSendButtonState();
            focusAndShowKeyboard(codeInput);
        } else {
            focusAndShowKeyboard(phoneInput);
        }
        bindListeners();

        // The phone icon and location views appear only when the entity has a non-empty phone
        // location.
        boolean visibility = !TextUtils.isEmpty(entity.getPhoneLocation());
        setViewVisible(Res.id("thee_ope_account_reset_id_tv_phone_ic"), visibility);
        setViewVisible(Res.id("thee_ope_account_reset_id_tv_phone_location"), visibility);
    }

    private void focusAndShowKeyboard(final EditText input) {
        // Waits 300 ms, then requests focus in either orientation; the soft keyboard is shown only
        // in portrait.
        input.postDelayed(() -> {
            input.requestFocus();
            if (!TheeOperate.getOptions().isPortrait()) {
                return;
            }
            final InputMethodManager manager = (InputMethodManager) getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    public final void bindListeners() {
        // Back arrow: reopen the login dialog, then close this one, the same as onKeyDown does for
        // the back key.
        setViewClickListener(Res.id("thee_ope_account_iv_back"), v -> {
            loginDialog.show();
            dismiss();
        });

        setViewClickListener(Res.id("thee_ope_account_btn_send_code"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // The trimmed phone comes from the input; the send button is enabled only when it
                // is non-empty.
                String phone = phoneInput.getText().toString().trim();
                LoginPresenter.getInstance().smsCode(phone,
                        "send", "resetPwd", "", result -> {
                            if (result.success()) {
                                final JSONObject dataJson = result.data().json();
                                final int code = dataJson.optInt("code");
                                if (code == 0) {
                                    // Only a zero result code starts the 60 second lock; a
                                    // non-zero code shows the server message instead.
                                    startCountdown(60);
                                    ActivityExt.toast(Res.string("thee_ope_account_send_sms_success"));
                                } else {
                                    ActivityExt.toast(dataJson.optString("message"));
                                }
                            } else {
                                final String message = result.message();
                                // The no-connection message is replaced by the general network
                                // error text.
                                if (message.equals(Res.getString(Res.string("thee_network_error_no_connection")))) {
                                    ActivityExt.toast(Res.string("thee_network_error_normal"));
                                } else {
                                    ActivityExt.toast(message);
                                }
                            }
                        });
            }
        });

        setViewClickListener(Res.id("thee_ope_account_btn_next"), v -> verifyAndNext());

        setViewClickListener(Res.id("thee_ope_account_tv_help_feedback"), v -> {
            CustomerProvider.getInstance().open(getOwnerActivity(), true);
        });

        // The next button and the two clear buttons are looked up once and captured by the
        // listeners below.
        final Button next = findViewById(Res.id("thee_ope_account_btn_next"));
        final EditText codeInput = findViewById(Res.id("thee_ope_account_et_verify_code"));
        final TextView phone_clear = findViewById(Res.id("thee_ope_account_reset_tv_phone_clear"));
        final TextView code_clear = findViewById(Res.id("thee_ope_account_reset_tv_code_clear"));
        setViewClickListener(Res.id("thee_ope_account_reset_tv_phone_clear"), v -> phoneInput.setText(""));
        setViewClickListener(Res.id("thee_ope_account_reset_tv_code_clear"), v -> codeInput.setText(""));

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button appears only while the field has focus and text; the text
                // watcher below shows it whenever there is text, whatever the focus.
                if (hasFocus && !TextUtils.isEmpty(phoneInput.getText())) {
                    phone_clear.setVisibility(View.VISIBLE);
                } else {
                    phone_clear.setVisibility(View.GONE);
                }
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(codeInput.getText())) {
                    code_clear.setVisibility(View.VISIBLE);
                } else {
                    code_clear.setVisibility(View.GONE);
                }
            }
        });

        phoneInput.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During the countdown the send button stays as startCountdown left it; the next
                // button is always recomputed.
                if (!counting) {
                    updateSendButtonState();
                }
                updateNextButton(codeInput, next);
                phone_clear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        codeInput.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton(codeInput, next);
                code_clear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Next is enabled only when both trimmed fields are non-empty, so a phone of three spaces with
     * code 1234 leaves it disabled in the pale colour.
     */
    public final void updateNextButton(EditText codeInput, Button next) {
        final String phoneContent = phoneInput.getText().toString().trim();
        final String codeContent = codeInput.getText().toString().trim();
        final boolean isNextEnable = !TextUtils.isEmpty(phoneContent) && !TextUtils.isEmpty(codeContent);
        next.setTextColor(Color.parseColor(isNextEnable ? "#FFFFFF" : "#FF959D"));
        next.setEnabled(isNextEnable);
    }

    /**
     * Enabled with the primary colour whenever the trimmed phone is non-empty, otherwise disabled
     * with the skip colour. It does not look at counting, so callers check that first.
     */
    public final void updateSendButtonState() {
        final String content = phoneInput.getText().toString().trim();
        final Button send = findViewById(Res.id("thee_ope_account_btn_send_code"));
        send.setEnabled(!TextUtils.isEmpty(content));

        if (send.isEnabled()) {
            send.setTextColor(Res.getColor(Res.color("thee_color_primary")));
        } else {
            send.setTextColor(Res.getColor(Res.color("thee_ope_color_bind_skip")));
        }
    }

    public final void startCountdown(int seconds) {
        final Button send = findViewById(Res.id("thee_ope_account_btn_send_code"));
        // Disabled at once, before the first tick arrives.
        send.setEnabled(false);

        final TimeMachine timer = new TimeMachine(1);
        timer.addTask(new TimeMachine.PeriodTask(seconds) {
            @Override
            public void onTick(boolean last, long seq, long second, long millis) {
                // With seconds = 60, second 0 shows 59 and second 58 shows 1. From second 59 on,
                // counting is cleared and the button is restored.
                if (second + 1 >= period) {
                    counting = false;
                    send.setText(Res.string("thee_ope_account_reset_pwd_send_code"));
                    // Re-enables send only if the phone field is still non-empty at this point.
                    updateSendButtonState();
                    timer.stop();
                    timer.removeTask(this);
                } else {
                    counting = true;
                    send.setTextColor(Res.getColor(Res.color("thee_ope_color_bind_skip")));
                    send.setText(Res.getString(
                            Res.string("thee_ope_account_code_interval"),
                            period - second - 1));
                }
            }
        });
        timer.start();
    }

    public final void verifyAndNext() {
        // Both fields are read by id; the phone comes from the same view as phoneInput.
        final String phone = ((EditText) findViewById(Res.id("thee_ope_account_et_phone"))).getText().toString().trim();
        final String code = ((EditText) findViewById(Res.id("thee_ope_account_et_verify_code"))).getText().toString().trim();
        // An empty code stops here with a toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            ActivityExt.toast(Res.string("thee_ope_account_reset_pwd_input_verify_code_error"));
            return;
        }

        LoginPresenter.getInstance().smsCode(phone,
                "verify", "resetPwd", code, result -> {
                    if (result.success()) {
                        final JSONObject dataJson = result.data().json();
                        final int resultCode = dataJson.optInt("code");
                        if (resultCode == 0) {
                            final JSONObject msgJson = dataJson.optJSONObject("result");
                            // Without a result object the dialog stays open and nothing is shown.
                            if (msgJson == null) {
                                return;
                            }
                            final String token = msgJson.optString("token");
                            // The new dialog gets the login dialog, the trimmed phone and the
                            // token; this one is dismissed after it is shown.
                            new ResetPasswordDialog(loginDialog, phone, token).show();
                            dismiss();
                        } else {
                            ActivityExt.toast(dataJson.optString("message"));
                        }
                    } else {
                        final String message = result.message();
                        if (message.equals(Res.getString(Res.string("thee_network_error_no_connection")))) {
                            ActivityExt.toast(Res.string("thee_network_error_normal"));
                        } else {
                            ActivityExt.toast(message);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: it shows the login dialog and closes this one instead of the
        // default cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            loginDialog.show();
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void countdown(ForgetPasswordDialog dialog, int second) {
        dialog.startCountdown(second);
    }

    /**
     * Returns the same value it stored.
     */
    public static boolean setCounting(ForgetPasswordDialog dialog, boolean counting) {
        dialog.counting = counting;
        return counting;
    }

    public static void refreshNextButton(ForgetPasswordDialog dialog, EditText codeInput, Button next) {
        dialog.updateNextButton(codeInput, next);
    }
}
