/*
 * Runs a login step that asks for an SMS code sent to a given phone and hands the resulting token
 * to a listener. initView fills in the texts from the CheckEntity and highlights the masked number
 * in the description. It then wires four controls: close, send, clear and commit. Send goes
 * through requestCode and requestSmsCode, which asks LoginPresenter to send a code and on success
 * runs startCountdown; the grey text colour that the countdown sets is the lock requestSmsCode
 * checks. Commit submits the typed code for verification and, on a zero code with a result object,
 * reports OK with the token and dismisses.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.provider.TimeMachine;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.app.ProgressDialog;
import com.mivaria.operate.support.component.DefaultTextWatcher;

import org.json.JSONObject;

class DeviceVerifyDialog extends BaseLoginDialog {

    /**
     * Supplies the title, hint and button texts; getDescription is used as a String.format pattern
     * whose only argument is the masked phone.
     */
    public final CheckEntity checkEntity;
    public final String phone;
    /**
     * Called only after a verified code, with AlResult.OK and the token; closing the dialog does
     * not call it.
     */
    public final AlListener<String> listener;

    public DeviceVerifyDialog(Activity context, CheckEntity checkEntity, String phone, AlListener<String> listener) {
        super(context, new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_device_verify_dialog"))
                .cancelable(true)
                .width(Res.dimen("thee_dialog_width_304")));
        // Kept as owner because the commit handler opens its ProgressDialog on getOwnerActivity().
        setOwnerActivity(context);
        // The back key can still cancel the dialog, since it is built cancelable, but taps outside
        // it do not.
        setCanceledOnTouchOutside(false);

        this.checkEntity = checkEntity;
        this.phone = phone;
        this.listener = listener;
    }

    public static String getPhone(DeviceVerifyDialog dialog) {
        return dialog.phone;
    }

    public static AlListener<String> getListener(DeviceVerifyDialog dialog) {
        return dialog.listener;
    }

    @Override
    public void initView() {
        findViewById(Res.id("thee_ope_account_device_verify_id_iv_close")).setOnClickListener(v -> onCloseClick(v));
        final TextView title = findViewById(Res.id("thee_ope_account_device_verify_id_tv_title"));
        final TextView desc = findViewById(Res.id("thee_ope_account_device_verify_id_tv_des"));
        final TextView commit = findViewById(Res.id("thee_ope_account_device_verify_id_tv_commit"));
        final TextView send = findViewById(Res.id("thee_ope_account_device_verify_id_tv_send"));

        title.setText(checkEntity.getTitle());
        // The description receives the masked number, so 12345678901 appears as 123****8901.
        String telNum = maskPhone(phone);
        String strPhone = String.format(checkEntity.getDescription(), telNum);
        SpannableString spanText = new SpannableString(strPhone);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF4F5B"));
        // The colour and bold spans share this range, the first occurrence of the masked number in
        // the formatted text.
        int start = strPhone.indexOf(telNum);
        int end = strPhone.indexOf(telNum) + (telNum).length();
        spanText.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(styleSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        desc.setText(spanText);
        commit.setText(checkEntity.getCommitText());
        send.setText(checkEntity.getSendText());

        final EditText codeView = findViewById(Res.id("thee_ope_account_device_verify_id_edt_code"));
        codeView.setHint(checkEntity.getHint());
        final TextView clear = findViewById(Res.id("thee_ope_account_device_verify_id_tv_clear"));
        codeView.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Any character shows the clear button and enables commit in white; an empty field
                // hides clear and disables commit in the paler colour.
                clear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                commit.setTextColor(Color.parseColor(!TextUtils.isEmpty(s) ? "#FFFFFF" : "#FF959D"));
                commit.setEnabled(!TextUtils.isEmpty(s));
            }
        });

        send.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // Routed through requestCode, so a tap during the countdown is dropped by the
                // colour check in requestSmsCode.
                requestCode(DeviceVerifyDialog.this, send, getPhone(DeviceVerifyDialog.this));
            }
        });

        clear.setOnClickListener(v -> codeView.setText(""));

        commit.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // This progress dialog is dismissed at the end of the callback, after the success
                // and error branches have run, or before an answer without a result returns.
                final ProgressDialog progressDialog = ProgressDialog.show(getOwnerActivity(), Res.string("thee_ope_loading"));
                // The code is trimmed and sent with the verify action; a non-zero code or a failed
                // request only shows a toast and leaves the dialog open for another try.
                LoginPresenter.getInstance().smsCode(getPhone(DeviceVerifyDialog.this), "verify", "login",
                        codeView.getText().toString().trim(), result -> {
                            if (result.success()) {
                                final JSONObject json = result.data().json();
                                final int code = json.optInt("code");
                                final String message = json.optString("message");
                                if (code == 0) {
                                    final JSONObject msgJson = json.optJSONObject("result");
                                    if (msgJson == null) {
                                        progressDialog.dismiss();
                                        return;
                                    }
                                    final String token = msgJson.optString("token");
                                    // The listener runs before this dialog is dismissed; the
                                    // progress dialog is dismissed after this branch.
                                    getListener(DeviceVerifyDialog.this).onFinished(new AlResult<>(AlResult.OK, token));
                                    dismiss();
                                } else {
                                    ActivityExt.toast(message);
                                }
                            } else {
                                ActivityExt.toast(result.message());
                            }
                            progressDialog.dismiss();
                        });
            }
        });
    }

    public static void requestCode(DeviceVerifyDialog dialog, TextView send, String phone) {
        dialog.requestSmsCode(send, phone);
    }

    /**
     * Only dismisses; the listener is not called, so the caller gets no result when the user
     * closes.
     */
    private void onCloseClick(View view) {
        this.dismiss();
    }

    public final void requestSmsCode(final TextView send, final String phone) {
        // #959595 is the colour startCountdown sets at its first tick and replaces on its last, so
        // any tap while the countdown runs sends nothing.
        if (send.getCurrentTextColor() == Color.parseColor("#959595")) {
            return;
        }
        // The send action goes with an empty code; only a zero result code starts the countdown.
        LoginPresenter.getInstance().smsCode(phone,
                "send", "login", "", result -> {
                    if (result.success()) {
                        final JSONObject dataJson = result.data().json();
                        final int code = dataJson.optInt("code");
                        final String message = dataJson.optString("message");
                        if (code == 0) {
                            startCountdown(send, Res.getString(Res.string("thee_ope_account_send_sms_success")));
                        } else if (message.equals(Res.getString(Res.string("thee_network_error_no_connection")))) {
                            ActivityExt.toast(Res.string("thee_network_error_normal"));
                        } else {
                            ActivityExt.toast(message);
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

    /**
     * Returns empty, null or shorter-than-7 strings unchanged. Otherwise each run of 11
     * consecutive digits keeps its first 3 and last 4, so 12345678901 gives 123****8901. With
     * fewer than 11 digits in a row, as in 1234567, nothing matches and the input comes back
     * unchanged.
     */
    public final String maskPhone(String inputPhone) {
        if (TextUtils.isEmpty(inputPhone) || inputPhone.length() < 7) {
            return inputPhone;
        }
        return inputPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");  //括号可以把匹配的字符串提出来
    }

    /**
     * 开启下一轮验证码发送
     */
    public final void startCountdown(final TextView send, final String startStr) {
        // Toasts startStr first; each call builds its own TimeMachine, which this task stops on
        // its last tick.
        ActivityExt.toast(startStr);
        final TimeMachine timer = new TimeMachine(1);
        timer.addTask(new TimeMachine.PeriodTask(60) {
            @Override
            public void onTick(boolean last, long seq, long second, long millis) {
                // At second period - 1 the send text turns red again with its normal label, which
                // lifts the lock in requestSmsCode, and the timer stops. Earlier ticks show period
                // - second - 1 seconds left, for example 59 at second 0 for a period of 60. Only
                // second 0 sets the grey lock colour.
                if (second + 1 >= period) {
                    send.setTextColor(Color.parseColor("#FF4F5B"));
                    send.setText(Res.string("thee_ope_account_code_send"));
                    timer.stop();
                    timer.removeTask(this);
                } else {
                    if (second == 0) {
                        send.setTextColor(Color.parseColor("#959595"));
                    }
                    send.setText(Res.getString(Res.string("thee_ope_account_code_interval"), period - second - 1));
                }
            }
        });
        timer.start();
    }

}
