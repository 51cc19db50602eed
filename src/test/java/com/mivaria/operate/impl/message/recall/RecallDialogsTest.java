/*
 * Tests the recall dialogs and models. It covers how the banner and privilege dialogs format the
 * time left, when RecallBannerModel counts an answer as a success and whether it has an offer, and
 * how RecallMessage.requestBanner shows a banner and asks again later. The countdown tests build
 * dialogs from fixed offers. The request tests go through the backend and the main looper.
 */
package com.mivaria.operate.impl.message.recall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.Res;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RecallDialogsTest extends SdkTest {
    @Test
    public void bannerLeftoverRoundsDaysUpAndCutsTheRestDown() {
        RecallBannerModel model = new RecallBannerModel();
        model.endTime = 100000;
        RecallBannerDialog banner = new RecallBannerDialog(activity, model);
        banner.show();
        // Each pair is a current time and the text expected for endTime 100000 minus it. 90000 s
        // is just over a day and rounds up to 2 days, and 86400 s is exactly 1 day. 7199 s cuts
        // down to 1 hour and 119 s to 1 minute. A time 3 s past the end shows 0 seconds, not a
        // negative count.
        String[][] cases = {{"10000", "2 days left"}, {"13600", "1 days left"}, {"92801", "1 hours left"},
                {"99881", "1 minutes left"}, {"99995", "5 seconds left"}, {"100003", "0 seconds left"}};
        for (String[] c : cases) {
            banner.showLeftover(Integer.parseInt(c[0]));
            assertEquals(c[1], banner.countdownText.getText().toString());
        }
    }

    @Test
    public void privilegeCountdownTakesOffTheQueueDelay() throws Exception {
        RecallPrivilegeDialog clock = new RecallPrivilegeDialog(activity, RecallDataModel.parse(offer(3725)));
        // The offer has 3725 s left, and the 2001 ms delay takes off 2 whole seconds, leaving 3723
        // s, shown as 01:02:03.
        clock.showWithDelay(2001);
        RecallPrivilegeDialog.updateCountdown(clock, 0);
        assertEquals("01:02:03", text(clock, "thee_ope_recall_tv_hour") + text(clock, "thee_ope_recall_tv_colon_one")
                + text(clock, "thee_ope_recall_tv_minute") + ":" + text(clock, "thee_ope_recall_tv_second"));

        // 90000 s is 25 hours. It shows as 2 days, split across the hour and first-colon views,
        // with the minute view hidden.
        RecallPrivilegeDialog days = new RecallPrivilegeDialog(activity, RecallDataModel.parse(offer(90000)));
        days.showWithDelay(0);
        RecallPrivilegeDialog.updateCountdown(days, 0);
        assertEquals("2days", text(days, "thee_ope_recall_tv_hour") + text(days, "thee_ope_recall_tv_colon_one"));
        assertEquals(View.GONE, days.findViewById(Res.id("thee_ope_recall_tv_minute")).getVisibility());
        // No time left shows all zeros in the h:m:s form, not a days form.
        RecallPrivilegeDialog expired = new RecallPrivilegeDialog(activity, RecallDataModel.parse(offer(0)));
        expired.showWithDelay(0);
        RecallPrivilegeDialog.updateCountdown(expired, 0);
        assertEquals("00:00:00", text(expired, "thee_ope_recall_tv_hour") + text(expired, "thee_ope_recall_tv_colon_one")
                + text(expired, "thee_ope_recall_tv_minute") + text(expired, "thee_ope_recall_tv_colon_two")
                + text(expired, "thee_ope_recall_tv_second"));
        try {
            // Parsing needs the text and time fields, so a bare type makes parse throw
            // JSONException instead of returning a partial model.
            RecallDataModel.parse(new JSONObject("{\"type\":1}"));
            throw new AssertionError("parsed an offer without texts and times");
        } catch (JSONException expected) {
            // an offer without its fields is not a recall message
        }
    }

    @Test
    public void bannerModelSucceedsOnlyOnCodeZeroWithAResult() throws Exception {
        RecallBannerModel model = new RecallBannerModel();
        // isSuccess needs both code 0 and a non-empty result. A non-zero code fails, and so does
        // an empty result object.
        assertTrue(model.isSuccess(200, new JSONObject("{\"code\":0,\"result\":{\"next_time\":5}}")));
        assertFalse(model.isSuccess(200, new JSONObject("{\"code\":2,\"result\":{\"next_time\":5}}")));
        assertFalse(model.isSuccess(200, new JSONObject("{\"code\":0,\"result\":{}}")));
        // The offer sits under data; endTime 9 minus curTime 4 gives the 5 s checked below.
        model.parse(new JSONObject("{\"next_time\":5,\"data\":{\"endTime\":9,\"curTime\":4,\"rebate\":\"r\",\"not_get_num\":2}}"));
        assertTrue(model.hasData);
        assertEquals(5, model.endTime - model.curTime);
        assertEquals("r", model.rebate);
        // Parsing an answer without data clears hasData, even on a model that had an offer before.
        model.parse(new JSONObject("{\"next_time\":5}"));
        assertFalse(model.hasData);
    }

    @Test
    public void bannerIsShownOnlyWhenTheAnswerHasAnOffer() throws Exception {
        RecallMessage.requestBanner();
        // A fixed wait and a looper idle, not an await. A banner that never comes cannot be
        // awaited, so the test gives the reply time to arrive, then checks that none was shown
        // without a uid.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        DLLImplApk.singleton().getProvider().setUid("10001");
        RecallMessage.requestBanner();
        await(() -> ShadowDialog.getLatestDialog() instanceof RecallBannerDialog);
        // The banner's get-number text comes from the offer the backend returned for this uid.
        assertEquals("Get 300", text(ShadowDialog.getLatestDialog(), "thee_ope_recall_floater_banner_tv_num_get"));
    }

    @Test
    public void bannerIsAskedForAgainAtItsNextTime() throws Exception {
        DLLImplApk.singleton().getProvider().setUid("10001");
        RecallMessage.requestBanner();
        await(() -> ShadowDialog.getLatestDialog() instanceof RecallBannerDialog);
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        // Advances the main looper clock by an hour, so the delayed second request fires. It must
        // then show a new RecallBannerDialog instance, not keep the first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3600));
        await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof RecallBannerDialog);
    }

    /**
     * Builds an offer with curTime 1000 and endTime 1000 + seconds, so the time left is exactly
     * the argument.
     */
    static JSONObject offer(long seconds) throws JSONException {
        return new JSONObject().put("recharge_tip_money", "Recharge 6").put("left_button_text", "Claim")
                .put("type", 2).put("curTime", 1000).put("endTime", 1000 + seconds);
    }

    static String text(android.app.Dialog dialog, String id) {
        // Throws, not an assertion failure, if the id is missing or is not a TextView.
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }
}
