/*
 * Covers three parts of DeviceVerifyDialog: phone masking, the one-minute resend countdown driven
 * by the main looper's shadow clock, and closing the loading dialog after a bare success. The last
 * test runs its own local HttpServer and points the base URL at it, so it can send an answer the
 * Backend doesn't give.
 */
package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;

public class DeviceVerifyDialogTest extends SdkTest {
    @Test
    public void masksTheMiddleFourDigitsOfAPhone() {
        // Nulls for everything but the activity are enough here, since maskPhone is called without
        // showing the dialog.
        DeviceVerifyDialog dialog = new DeviceVerifyDialog(activity, null, null, null);
        // An 11-digit phone keeps its first 3 and last 4 digits and stars the middle 4.
        assertEquals("138****5678", dialog.maskPhone("13812345678"));
        // A string shorter than 11 characters comes back unchanged, and null stays null.
        assertEquals("12345", dialog.maskPhone("12345"));
        assertNull(dialog.maskPhone(null));
    }

    @Test
    public void sentCodeStartsAMinuteCountdownThatBlocksResending() throws Exception {
        // The description's %s is filled with the masked phone, as the next assertion shows.
        CheckEntity check = new CheckEntity(new JSONObject("{\"title\":\"Verify\",\"description\":\"A code goes to %s\",\"send\":\"Send\"}"));
        DeviceVerifyDialog dialog = new DeviceVerifyDialog(activity, check, "13800000000", result -> {});
        dialog.show();
        assertEquals("A code goes to 138****0000",
                ((TextView) dialog.findViewById(Res.id("thee_ope_account_device_verify_id_tv_des"))).getText().toString());
        TextView send = dialog.findViewById(Res.id("thee_ope_account_device_verify_id_tv_send"));
        send.performClick();
        // A text of 59s means one second has already ticked after the send.
        await(() -> "Resend in 59s".equals(send.getText().toString()));
        // Kept to prove later that the resend attempt got no new code.
        String code = backend.sentCode("13800000000", "login");

        // A send attempt during the countdown; the real 300 ms sleep gives any request it made
        // time to reach the Backend.
        dialog.requestSmsCode(send, "13800000000");
        Thread.sleep(300);
        // 58 more seconds of looper time take the countdown from 59s to 1s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("Resend in 1s", send.getText().toString());
        // The same code means the attempt during the countdown sent nothing.
        assertEquals(code, backend.sentCode("13800000000", "login"));

        // The last second ends the countdown, and the label and its text colour go back to the
        // values asserted below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Send code", send.getText().toString());
        assertEquals(0xFFFF4F5B, send.getCurrentTextColor());
    }

    @Test
    public void acceptedCodeWithoutAResultStillTakesTheLoadingDialogAway() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with {"code":0} and no "result", which HttpClient.call turns into
        // success with null data.
        server.createContext("/", exchange -> {
            byte[] answer = "{\"code\":0}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Changes the options already passed to init, so later requests go to this server; the
        // next test's setup sets the base URL again.
        AlContext.options().baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DeviceVerifyDialog dialog = new DeviceVerifyDialog(activity, new CheckEntity(new JSONObject("{\"description\":\"%s\"}")), "13800000000", result -> {});
        dialog.show();
        ((EditText) dialog.findViewById(Res.id("thee_ope_account_device_verify_id_edt_code"))).setText("123456");
        dialog.findViewById(Res.id("thee_ope_account_device_verify_id_tv_commit")).performClick();
        try {
            // The latest dialog is the one shown by the commit, and the test passes once it is
            // closed.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopped in finally, so the port is freed even when the wait times out.
            server.stop(0);
        }
    }
}
