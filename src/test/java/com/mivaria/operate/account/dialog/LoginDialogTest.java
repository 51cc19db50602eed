/*
 * Each test opens the login dialog through TheeOperate and works it as a user would: phone and SMS
 * code, test account, one-key login through the platform app, and a refused platform
 * authorization. The platform app is simulated with the shadow package manager, and
 * OperateActivity's round trip is driven by handing it a result through the shadow activity.
 * Success is checked by awaitLogin, failure by the dialog staying open with no user reported.
 */
package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginDialogTest extends LoginTestBase {
    @Test
    public void appLoginEntityReadsOnlyWhatItsJsonGives() throws Exception {
        // A null JSON gives null fields and false flags instead of throwing.
        APPLoginEntity empty = new APPLoginEntity(null);
        assertNull(empty.getTitle());
        assertFalse(empty.isForceSelection());
        // Only force_selection equal to 1 counts as forced, so 2 reads as false; with no "buttons"
        // the name is null while the logo is an empty string.
        APPLoginEntity noButtons = new APPLoginEntity(new JSONObject("{\"force_selection\":2}"));
        assertFalse(noButtons.isForceSelection());
        assertNull(noButtons.getButtonName());
        assertEquals("", noButtons.getLogo());
        APPLoginEntity full = new APPLoginEntity(new JSONObject("{\"force_selection\":1,\"buttons\":{\"name\":\"Go\"}}"));
        assertTrue(full.isForceSelection());
        assertEquals("Go", full.getButtonName());
    }

    @Test
    public void phoneLoginWithTheSmsCodeRegistersAndLogsIn() throws Exception {
        openLogin();
        // The app section shows first, and choosing a tab hides it.
        assertEquals(View.VISIBLE, view("thee_ope_account_id_ll_app").getVisibility());
        tab("Phone");
        assertEquals(View.GONE, view("thee_ope_account_id_ll_app").getVisibility());
        type("thee_ope_account_mobile_id_edt_phone", "13900000001");
        // A phone with no code isn't enough to enable commit.
        assertFalse(view("thee_ope_account_id_tv_commit").isEnabled());
        view("thee_ope_account_mobile_id_tv_send").performClick();
        await(() -> backend.sentCode("13900000001", "login") != null);
        ((CheckBox) view("thee_ope_account_id_cb_agreement")).setChecked(true);

        // Any non-empty code enables commit; the wrong code is turned down only by the Backend's
        // reply.
        type("thee_ope_account_mobile_id_edt_code", "x");
        assertTrue(view("thee_ope_account_id_tv_commit").isEnabled());
        commit();
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        type("thee_ope_account_mobile_id_edt_code", backend.sentCode("13900000001", "login"));
        commit();
        awaitLogin();
    }

    @Test
    public void testAccountLogsIn() throws Exception {
        openLogin();
        tab("Test");
        // The spaces around the name don't stop the test account from logging in.
        type("thee_ope_account_test_id_edt_name", " tester ");
        type("thee_ope_account_test_id_edt_psw", "test1234");
        commit();
        awaitLogin();
    }

    @Test
    public void oneKeyLoginPassesTheAgreementGateThenThePlatformApp() throws Exception {
        installPlatformApp(1);
        openLogin();
        tab("One key");
        // Unlike the phone tab, one-key commit is enabled without ticking the agreement, and the
        // agreement is asked in a protocol dialog instead.
        assertTrue(view("thee_ope_account_id_tv_commit").isEnabled());
        commit();
        CheckProtocolDialog protocol = (CheckProtocolDialog) ShadowDialog.getLatestDialog();
        protocol.findViewById(Res.id("thee_ope_protocol_tv_refuse")).performClick();
        assertFalse(protocol.isShowing());
        // Refusing closes the protocol dialog and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        commit();
        ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_protocol_tv_agree")).performClick();
        // Agreeing ticks the app agreement box and goes on to open OperateActivity.
        assertTrue(((CheckBox) view("thee_ope_account_id_app_cb_agreement")).isChecked());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<OperateActivity> platformLogin = Robolectric.buildActivity(OperateActivity.class, started).setup();
        // OperateActivity asks the platform package for authorization with startActivityForResult.
        Intent auth = shadowOf(platformLogin.get()).getNextStartedActivityForResult().intent;
        assertEquals(PLATFORM, auth.getPackage());
        // An OK result with an auth_code finishes the login, and OperateActivity then finishes
        // itself.
        shadowOf(platformLogin.get()).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("auth_code", "granted-1"));
        awaitLogin();
        assertTrue(platformLogin.get().isFinishing());
    }

    @Test
    public void refusedPlatformAuthorizationLeavesTheLoginDialog() throws Exception {
        installPlatformApp(1);
        openLogin();
        ((CheckBox) view("thee_ope_account_id_app_cb_agreement")).setChecked(true);
        view("thee_ope_account_id_app_tv_auth").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<OperateActivity> platformLogin = Robolectric.buildActivity(OperateActivity.class, started).setup();
        Intent auth = shadowOf(platformLogin.get()).getNextStartedActivityForResult().intent;
        // A cancelled result with no data closes OperateActivity and leaves the login dialog open,
        // with no user reported.
        shadowOf(platformLogin.get()).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertTrue(platformLogin.get().isFinishing());
        assertTrue(dialog.isShowing());
        assertTrue(users.isEmpty());
    }
}
