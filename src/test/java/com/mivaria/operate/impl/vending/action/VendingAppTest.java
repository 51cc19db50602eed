/*
 * Exercises ImplVendingAppAction, which opens the platform app. With a fit app installed, a
 * logged-in launch starts the platform package. Its intent carries the trace path, uid, cloud
 * flag, device and a JSON payload with the route, its params and a fresh a_code. Without a fit
 * app, it prompts to download or update and reports the click as an event. A cloud launch below
 * the minimum version gets a toast instead of a dialog.
 */
package com.mivaria.operate.impl.vending.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.Res;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VendingAppTest extends SdkTest {
    @Test
    public void launchStartsThePlatformRouteWithTheUserAndACode() throws Exception {
        installPlatformApp(1);
        loginByPhone("13900000003");
        // Set before the launch, because it is read into the from_cloud extra.
        TheeOperate.getOptions().cloud = true;
        // setPath becomes intent_external_trace, and setGameDetail becomes the game/detail route
        // with params id 42.
        new ImplVendingAppAction().setPath("from/test").setGameDetail().launchVendingApp(activity, true);
        // The start happens asynchronously, so it is awaited before the intent is read.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        String uid = DLLImplApk.singleton().getProvider().getUid();
        assertEquals(PLATFORM, started.getPackage());
        assertEquals("from/test", started.getStringExtra("intent_external_trace"));
        assertEquals(uid, started.getStringExtra("uid"));
        assertTrue(started.getBooleanExtra("from_cloud", false));
        assertEquals("device-1", started.getStringExtra("device"));
        JSONObject data = new JSONObject(started.getStringExtra("data"));
        assertEquals("game/detail", data.getString("router"));
        assertEquals("42", data.getJSONObject("params").getString("id"));
        assertEquals(uid, data.getJSONObject("user_info").getString("uid"));
        assertFalse(data.getJSONObject("user_info").getString("a_code").isEmpty());
    }

    @Test
    public void withoutAFitPlatformAppItOffersTheDownloadOrUpdate() throws Exception {
        // No platform app is installed here, so the prompt offers a download.
        ImplVendingAppAction.installAppAndLaunch("sdk/multi");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the platform app", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the configured download URL as the started intent's data.
        assertEquals(TheeOperate.getOptions().vendingDownloadUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        // Fetched once, then polled, so the test relies on this being the live array the backend
        // keeps adding to.
        JSONArray events = backend.events();
        await(() -> events.toString().contains("download_app_popup_click"));
        JSONObject click = events.getJSONObject(events.length() - 1);
        // The path sdk/multi is reported as the referrer multi_app on the last event, the click.
        assertEquals("multi_app", click.getString("referrer"));

        installPlatformApp(1);
        // Installed version 1 against a minimum of 2 makes the same launch prompt for an update.
        TheeOperate.getOptions().vendingMinVersion = 2;
        new ImplVendingAppAction().setHome().launchVendingApp(activity, true);
        assertEquals("Update the platform app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        TheeOperate.getOptions().cloud = true;
        new ImplVendingAppAction().setHome().launchVendingApp(activity, true);
        // With cloud on, an outdated app gets the update-version toast, not the dialog.
        assertEquals(Res.getString(Res.string("thee_ope_recall_update_version")), ShadowToast.getTextOfLatestToast());
    }
}
