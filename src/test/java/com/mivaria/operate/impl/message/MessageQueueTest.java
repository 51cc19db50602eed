/*
 * Checks MessageQueue through Robolectric's dialog shadows. Queued messages show one dialog at a
 * time, and a cancel click hands over to the next one. Messages that cannot build a dialog are
 * passed over without blocking later ones. A recall message shows only once a uid is set, and a
 * phone login leads to a message dialog fetched from the backend. The queue is the shared
 * singleton, not a fresh instance per test.
 */
package com.mivaria.operate.impl.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MessageQueueTest extends SdkTest {
    final MessageQueue queue = MessageQueue.getInstance();

    static JSONObject recall() throws Exception {
        // A recall payload whose endTime minus curTime is 3725 seconds, which is 1 h 2 min 5 s.
        // The tests add it as message type 3.
        return new JSONObject("{\"recharge_tip_money\":\"6\",\"left_button_text\":\"Claim\",\"type\":1,\"endTime\":3725,\"curTime\":0}");
    }

    @Test
    public void messagesShowOneAtATimeAndCancelEndsTheShowingOne() throws Exception {
        queue.add(MessageQueue.create(1, new JSONObject("{\"desc\":\"first\"}")));
        queue.add(MessageQueue.create(1, new JSONObject("{\"desc\":\"second\"}")));
        // Two adds but one shown dialog: the second message waits until the first ends.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(Res.id("thee_ope_impl_multi_app_desc_tv_cancel")).performClick();
        // Runs the work queued on the main looper after the click, so the queue can move on before
        // the shown count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // cancel() closes the dialog that is showing at that moment, here the second one.
        queue.cancel();
        assertFalse(second.isShowing());
    }

    @Test
    public void messagesThatCannotShowFinishAtOnce() throws Exception {
        // A type-1 message with null data and a recall message added before any uid is set both
        // show nothing. The later add still shows, so the queue did not stall on them.
        queue.add(MessageQueue.create(1, null));
        queue.add(MessageQueue.create(3, recall()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        DLLImplApk.singleton().getProvider().setUid("10001");
        queue.add(MessageQueue.create(3, recall()));
        // Once a uid is set, the same recall message shows, with its left button taking
        // left_button_text from the payload.
        assertEquals("Claim", ((TextView) ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_recall_tv_left_btn"))).getText().toString());
    }

    @Test
    public void loginStartsTheQueueFromTheBackend() throws Exception {
        loginByPhone("13900000004");
        // Waits for a dialog with the multi-app confirm view, which only appears once the login
        // has led to messages being fetched and queued.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(Res.id("thee_ope_impl_multi_app_desc_tv_confirm")) != null));
    }
}
