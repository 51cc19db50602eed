/*
 * Drives GameActivity through a full login under Robolectric and prints what happens. It clicks
 * through the login dialog's views, picks the "Test" tab, fills in its fields and commits. It then
 * waits for the alert that follows and reports whether the login dialog closed. The steps must run
 * in this order: setup runs TheeOperate.init and login, and the dialog only exists once the config
 * request has answered. Every wait goes through waitFor, which keeps the main looper running.
 */
package com.mivaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/**
 * Runs the README example under Robolectric, the Android host here: starts GameActivity and plays
 * the player, who logs in with the backend stand-in's test account. Start the stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(GameActivity.class).setup();
        Dialog login = waitFor(ShadowDialog::getLatestDialog);
        System.out.println("SDK: login dialog shown");
        login.findViewById(Res.id("thee_ope_account_id_app_ll_start_collection")).performClick();
        ViewGroup tabs = login.findViewById(Res.id("thee_ope_account_id_ll_types"));
        // The children are the TextViews that LoginDialog.initView adds, one per configured login
        // type, so each cast holds. The tab titled "Test" switches the dialog to the test section.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("Test".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        ((EditText) login.findViewById(Res.id("thee_ope_account_test_id_edt_name"))).setText("tester");
        ((EditText) login.findViewById(Res.id("thee_ope_account_test_id_edt_psw"))).setText("test1234");
        login.findViewById(Res.id("thee_ope_account_id_tv_commit")).performClick();
        // On success GameActivity tries to open the platform app. Because it is not installed,
        // VendingAppDownload shows an AlertDialog, and its download or update title is read here.
        CharSequence prompt = shadowOf(waitFor(ShadowAlertDialog::getLatestAlertDialog)).getTitle();
        System.out.println("SDK: login dialog " + (login.isShowing() ? "still shown" : "closed"));
        System.out.println("SDK: the platform app is not installed here, so it asks: " + prompt);
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, so about five seconds plus idle time. It idles the
     * main looper before each get, so work posted there (for example StorageUtils' answers) runs.
     * It returns the first non-null value or throws AssertionError.
     */
    static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the SDK did not answer: is the backend stand-in running?");
    }
}
