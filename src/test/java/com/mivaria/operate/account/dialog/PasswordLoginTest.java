/*
 * Drives the password tab of the login dialog and the dialogs it leads to: a saved password, error
 * tips that switch to SMS login, device verification by SMS on a new device id, and a
 * forgotten-password reset. passwordLogin fills the form and commits. awaitDialog waits for the
 * next dialog of a given type to be showing. Saved passwords are read and written with
 * StorageUtils under the MD5 of the phone plus StorageUtils.keySuffix.
 */
package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.account.StorageUtils;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.security.Sign;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PasswordLoginTest extends LoginTestBase {
    void passwordLogin(String account, String password) {
        tab("Password");
        type("thee_ope_account_psw_id_edt_phone", account);
        type("thee_ope_account_psw_id_edt_code", password);
        ((CheckBox) view("thee_ope_account_id_cb_agreement")).setChecked(true);
        commit();
    }

    <T> T awaitDialog(Class<T> type) throws InterruptedException {
        // Also waits until it is showing, so an older dismissed dialog of the same type doesn't
        // count.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordLoginSavesThePassword() throws Exception {
        openLogin();
        passwordLogin("13800000000", "pass1234");
        awaitLogin();
        // After a successful login the presenter finds the password again by the account.
        assertEquals("pass1234", LoginPresenter.getInstance().findSavedPassword("13800000000"));
        List<String> stored = new ArrayList<>();
        // The stored value comes back in the result's message, and the list gathers it from the
        // callback for the wait below.
        StorageUtils.load(Sign.md5("13800000000") + StorageUtils.keySuffix, result -> stored.add(result.message()));
        await(() -> !stored.isEmpty());
        assertEquals("pass1234", stored.get(0));
    }

    @Test
    public void passwordSavedInAnEarlierRunLogsIn() throws Exception {
        // Saving before the dialog opens works like a password saved in an earlier run.
        StorageUtils.save(Sign.md5("13800000001") + StorageUtils.keySuffix, "pass5678");
        openLogin();
        // An empty password field falls back to the saved password.
        passwordLogin("13800000001", "");
        awaitLogin();
    }

    @Test
    public void wrongPasswordOrUnknownAccountOfferSmsLogin() throws Exception {
        openLogin();
        passwordLogin("13800000000", "nope");
        ErrorTipsDialog wrong = awaitDialog(ErrorTipsDialog.class);
        assertEquals("Wrong account or password", wrong.message);
        assertEquals("Log in by SMS", ((TextView) wrong.findViewById(Res.id("thee_ope_account_error_tips_tv_positive"))).getText().toString());
        // The negative button only closes the tips, and the password section stays in place.
        wrong.findViewById(Res.id("thee_ope_account_error_tips_tv_negative")).performClick();
        assertFalse(wrong.isShowing());
        assertEquals(View.VISIBLE, view("thee_ope_account_psw_id_ll").getVisibility());

        // This phone isn't in the Backend's data, so the tips mark it as a registration.
        passwordLogin("13900000002", "nope");
        ErrorTipsDialog unknown = awaitDialog(ErrorTipsDialog.class);
        assertTrue(unknown.isRegister);
        unknown.findViewById(Res.id("thee_ope_account_error_tips_tv_positive")).performClick();
        // The positive button switches to the phone section with the phone already filled in, and
        // nobody is logged in.
        assertEquals(View.VISIBLE, view("thee_ope_account_mobile_id_ll").getVisibility());
        assertEquals("13900000002", ((EditText) view("thee_ope_account_mobile_id_edt_phone")).getText().toString());
        assertTrue(users.isEmpty());
    }

    @Test
    public void newDeviceIsVerifiedBySmsCode() throws Exception {
        // A device id other than the one the setup sets makes the password login ask for SMS
        // verification.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        openLogin();
        passwordLogin("13800000000", "pass1234");
        DeviceVerifyDialog verify = awaitDialog(DeviceVerifyDialog.class);
        verify.findViewById(Res.id("thee_ope_account_device_verify_id_tv_send")).performClick();
        await(() -> backend.sentCode("13800000000", "login") != null);
        EditText code = verify.findViewById(Res.id("thee_ope_account_device_verify_id_edt_code"));
        View commit = verify.findViewById(Res.id("thee_ope_account_device_verify_id_tv_commit"));
        code.setText("x");
        commit.performClick();
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(users.isEmpty());

        code.setText(backend.sentCode("13800000000", "login"));
        // The clock is moved before the second commit click in the verify dialog, just as commit
        // does for the login dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        commit.performClick();
        awaitLogin();
        assertFalse(verify.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        openLogin();
        tab("Password");
        type("thee_ope_account_psw_id_edt_phone", "13800000000");
        view("thee_ope_account_psw_id_tv_forget").performClick();
        // The forgot link closes the login dialog and opens the reset flow for the phone typed in.
        assertFalse(dialog.isShowing());
        ForgetPasswordDialog forget = awaitDialog(ForgetPasswordDialog.class);
        forget.findViewById(Res.id("thee_ope_account_btn_send_code")).performClick();
        // Reset codes are recorded under "resetPwd", apart from "login" codes.
        await(() -> backend.sentCode("13800000000", "resetPwd") != null);
        ((EditText) forget.findViewById(Res.id("thee_ope_account_et_verify_code"))).setText(backend.sentCode("13800000000", "resetPwd"));
        forget.findViewById(Res.id("thee_ope_account_btn_next")).performClick();

        ResetPasswordDialog reset = awaitDialog(ResetPasswordDialog.class);
        ((EditText) reset.findViewById(Res.id("thee_ope_account_set_pwd_et_password"))).setText("newpass99");
        reset.findViewById(Res.id("thee_ope_account_set_pwd_btn_commit")).performClick();
        // A finished reset brings the login dialog back with the phone filled in, and the new
        // password then logs in.
        await(() -> dialog.isShowing());
        assertEquals("13800000000", ((EditText) view("thee_ope_account_psw_id_edt_phone")).getText().toString());
        passwordLogin("13800000000", "newpass99");
        awaitLogin();
    }
}
