package com.mivaria.operate.impl.message.recall;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue message for the recall privilege dialog. The time spent waiting in the queue is subtracted
 * from the dialog's countdown.
 */
public class RecallMessage extends MessageModel {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public RecallPrivilegeDialog dialog;

    // 接收到消息时的时间戳
    public long startTime;

    public RecallMessage(int type, JSONObject jsonObject) {
        super(type, jsonObject);

        if (jsonObject != null) {
            try {
                RecallDataModel info = RecallDataModel.parse(jsonObject);
                dialog = new RecallPrivilegeDialog(DLLImplApk.singleton().getProvider().gameActivity(), info);
                // Uptime does not follow wall-clock changes. If parsing fails, startTime stays 0,
                // but then dialog is null and consume returns before using it.
                startTime = SystemClock.uptimeMillis();
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void consume(MessageModel queue) {
        long now = SystemClock.uptimeMillis();
        long sinceStart = now - startTime;
        AlLog.v("[MSG] consuming three: %s", System.currentTimeMillis());
        
        // Without a user id the message is finished without showing anything.
        if (DLLImplApk.singleton().getProvider().getUid() == null) {
            finish();
            return;
        }

        // no dialog when the message data could not be parsed
        if (dialog == null) {
            finish();
            return;
        }

        // The dialog divides by 1000. The +1 turns a 999 ms wait into 1 s, while a 2500 ms wait
        // deducts 2 s.
        dialog.showWithDelay(sinceStart + 1);
        // Any dismissal, including the 5 s auto-close, finishes the message.
        dialog.setOnDismissListener(d -> {
            finish();
        });
    }

    @Override
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Asks the backend for the recall banner and shows it on the game activity when the answer
     * succeeds and has data. A successful answer's next_time (the backend's clock, in seconds) is
     * when it is asked for again; only one such request waits at a time.
     */
    public static void requestBanner() {
        HttpClient.call("recall/banner", new DLLJson().put("uid", DLLImplApk.singleton().getProvider().getUid()).build(), new RecallBannerModel(), result -> {
            if (result.success() && result.data().hasData) {
                new RecallBannerDialog(DLLImplApk.singleton().getProvider().gameActivity(), result.data()).show();
            }
            if (result.success() && result.data().nextTime > 0) {
                MAIN.removeCallbacksAndMessages(null);
                MAIN.postDelayed(RecallMessage::requestBanner, result.data().nextTime * 1000 - System.currentTimeMillis());
            }
        });
    }
}
