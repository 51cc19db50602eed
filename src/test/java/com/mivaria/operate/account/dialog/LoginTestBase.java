/*
 * openLogin must run first: it sets dialog, which view, type, tab, commit and awaitLogin all use.
 * The login callback adds each reported user to users, and awaitLogin checks that the first one
 * reached both the SDK provider and the dynamic-library provider.
 */
package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the login dialog through TheeOperate and works it as a user would.
 */
public abstract class LoginTestBase extends SdkTest {
    final List<JSONObject> users = new ArrayList<>();
    LoginDialog dialog;

    void openLogin() throws InterruptedException {
        // Each login result's data is added to users, so an empty list means no login was
        // reported.
        TheeOperate.login(result -> users.add(result.data()));
        // Waits until the newest dialog is a LoginDialog, then keeps it.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        dialog = (LoginDialog) ShadowDialog.getLatestDialog();
    }

    View view(String id) {
        return dialog.findViewById(Res.id(id));
    }

    void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Opens the bottom section through the app section's other-login entry, on the tab with the title. */
    void tab(String title) {
        // The tab row is reached through the other-login entry, so this click comes first on every
        // call.
        view("thee_ope_account_id_app_ll_start_collection").performClick();
        ViewGroup tabs = (ViewGroup) view("thee_ope_account_id_ll_types");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs are matched by their shown text; an unknown title clicks nothing and leaves the
            // current tab.
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
    }

    void commit() {
        // Moves the shadow clock one second, more than the 500 ms in which
        // OnPreventMultipleClickListener drops a repeat click, so back-to-back commits in one test
        // each get through such a listener.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view("thee_ope_account_id_tv_commit").performClick();
    }

    void awaitLogin() throws InterruptedException {
        await(() -> !users.isEmpty());
        // Only the first reported user is checked, and its uid must match both providers.
        String uid = users.get(0).optString("uid");
        assertEquals(uid, ImplOpeProvider.singleton().user().uid);
        assertEquals(uid, DLLImplApk.singleton().getProvider().getUid());
        // A finished login also closes the login dialog.
        assertFalse(dialog.isShowing());
    }

}
