/*
 * Covers helpers under support. Res lookups must resolve by the names the code uses and format
 * string arguments. TimeMachine must tick once a second until stopped, JSONLint must compare
 * values and reject empty or missing fields, and Sign.md5 must give a lowercase hex digest.
 */
package com.mivaria.operate.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.provider.TimeMachine;
import com.mivaria.operate.support.network.toolbox.JSONLint;
import com.mivaria.operate.support.security.Sign;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SupportTest extends SdkTest {
    @Test
    public void resourcesAreFoundByTheNamesTheCodeUses() {
        // Checks that the string is found and that its format argument is filled in.
        assertEquals("Resend in 5s", Res.getString(Res.string("thee_ope_account_code_interval"), 5L));
        assertNotEquals(0, Res.layout("thee_ope_recall_floater_dialog_privilege"));
        assertNotEquals(0, Res.id("thee_ope_account_device_verify_id_tv_send"));
        assertNotEquals(0, Res.style("thee.Operate.Theme.Activity.Translucent"));
        assertEquals(0xFFFF4F5B, Res.getColor(Res.color("thee_color_primary")));
    }

    @Test
    public void timeMachineTicksEverySecondUntilStopped() {
        List<String> ticks = new ArrayList<>();
        TimeMachine timer = new TimeMachine(1);
        timer.addTask(new TimeMachine.PeriodTask(3) {
            @Override
            public void onTick(boolean last, long seq, long second, long millis) {
                ticks.add(second + (last ? "!" : ""));
                if (last) {
                    timer.stop();
                }
            }
        });
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tick, second 0, is delivered by the immediate idle after start, before any
        // time passes.
        assertEquals(List.of("0"), ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds pass, yet only three ticks arrive. The stop on the third, flagged last, ends
        // the ticking.
        assertEquals(List.of("0", "1", "2!"), ticks);
    }

    @Test
    public void jsonLintChecksValuesAndEmptiness() throws Exception {
        JSONLint lint = new JSONLint().same(0, "code").notEmpty("result");
        // same(0, "code") accepts 0.0, so it compares numeric value, not JSON type.
        assertTrue(lint.on(new JSONObject("{\"code\":0.0,\"result\":{\"a\":1}}")));
        assertFalse(lint.on(new JSONObject("{\"code\":1,\"result\":{\"a\":1}}")));
        // notEmpty rejects an empty object, an empty array and null alike, and on(null) is false,
        // not an exception.
        assertFalse(lint.on(new JSONObject("{\"code\":0,\"result\":{}}")));
        assertFalse(lint.on(new JSONObject("{\"code\":0,\"result\":[]}")));
        assertFalse(lint.on(new JSONObject("{\"code\":0,\"result\":null}")));
        assertFalse(lint.on(null));
        // The expected value is the standard MD5 digest of "abc" as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Sign.md5("abc"));
    }
}
