/*
 * Floating privilege panel at the top-left of the game showing a recharge tip, a button label and
 * a countdown to an end time, shown as hh:mm:ss or as a day count. showWithDelay records how many
 * whole seconds passed since the message arrived, and showCountdown subtracts them along with the
 * seconds ticked since display. initViews fills the texts, starts an ImplTimeMachine observer, a
 * five-second close progress animation and a five-second dismissal, reports exposure, then sizes
 * the window. Tapping the panel opens the vending app; tapping the progress bar closes it.
 */
package com.mivaria.operate.impl.message.recall;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

import java.util.concurrent.TimeUnit;

class RecallPrivilegeDialog extends AbsDialog {
    public TextView hourText;
    public TextView secondText;
    public TextView minuteText;
    public TextView colonOneText;
    public TextView colonTwoText;
    /**
     * Decides between the day display and the hh:mm:ss display.
     */
    public static final long SECONDS_PER_DAY = 60 * 60 * 24;

    public final RecallDataModel model;
    /**
     * Whole seconds truncated from milliseconds in showWithDelay; it stays 0 unless showWithDelay
     * was used.
     */
    public long elapsedSeconds;      // 从发出弹窗开始到展示时刻耗时
    public ImplTimeMachine timeMachine;

    public RecallPrivilegeDialog(Activity activity, RecallDataModel model) {
        super(activity, new Builder().layout(Res.layout("thee_ope_recall_floater_dialog_privilege")));
        // Keeps the given activity as owner; the parent also receives it as context.
        setOwnerActivity(activity);
        this.model = model;
    }

    private void startCountdown() {
        timeMachine = new ImplTimeMachine(1);
        timeMachine.addObserver(new TimeCountdownObserver());
        timeMachine.start();
        ProgressBar timeProgressBar = findViewById(Res.id("thee_ope_recall_progress_bar_close"));
        ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(5 * 1000);
        // Linear interpolation makes the bar advance at an even rate across the five seconds.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation-> updateProgress(timeProgressBar, animation));
        animator.start();
        // Main-thread dismissal after five seconds, whether or not the countdown or the animation
        // has finished.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 5*1000);
        timeProgressBar.setOnClickListener(this::onCloseClick);
    }

    private void configureWindow() {
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams wl = w.getAttributes();
            w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setBackgroundDrawable(new ColorDrawable());
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            wl.dimAmount = 0;
            // Anchored top-left: 150dp down in portrait and 40dp otherwise; 240dp wide when
            // compatNotch reports true, else 200dp; fixed 199dp height.
            wl.gravity = Gravity.TOP|Gravity.LEFT;
            wl.y = DLLRes.dip2px(DLLImplApk.singleton().getProvider().isPortrait() ? 150: 40);

            wl.width = DLLRes.dip2px(DLLImplApk.singleton().getProvider().compatNotch() ? 240 : 200);
            wl.height = DLLRes.dip2px(199);
            w.setAttributes(wl);

            // The first child of the content view gets a 16dp left margin; its layout params are
            // cast to MarginLayoutParams, so that child's parent must supply them.
            final View view = w.getDecorView().findViewById(android.R.id.content);
            if (view instanceof ViewGroup) {
                View clientView = ((ViewGroup) view).getChildAt(0);
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) clientView.getLayoutParams();
                params.leftMargin = DLLRes.dip2px(16);
                clientView.setLayoutParams(params);
            }
        }
    }

    /**
     * Empty and without a call to super, so focus changes do not reapply the window layout here,
     * unlike the banner dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void initDialog() {
    }

    @Override
    public void initViews() {
        setText(Res.id("thee_ope_recall_tv_recharge_tip_money"), model.rechargeTipMoney);
        setText(Res.id("thee_ope_recall_tv_left_btn"), model.leftButtonText);
        hourText = findViewById(Res.id("thee_ope_recall_tv_hour"));
        minuteText = findViewById(Res.id("thee_ope_recall_tv_minute"));
        secondText = findViewById(Res.id("thee_ope_recall_tv_second"));
        colonOneText = findViewById(Res.id("thee_ope_recall_tv_colon_one"));
        colonTwoText = findViewById(Res.id("thee_ope_recall_tv_colon_two"));
        findViewById(Res.id("thee_ope_recall_privilege")).setOnClickListener(this::onDownloadClick);
        // The views above must be found first, because ticks from the time machine write to them.
        startCountdown();
        if (model.type == 2) {
            // 限时特权
            ImageView backImageView = findViewById(Res.id("thee_ope_recall_floater_iv_title_back"));
            backImageView.setBackground(DLLRes.getDrawable(Res.drawable("thee_ope_recall_limited_time_back")));
        }
        ImplEventReport.report(model.type, model.notGetNum, "", "floating_layer_exposure", false);
        // Window sizing runs last, after the content has been filled.
        configureWindow();
    }

    public static void updateCountdown(RecallPrivilegeDialog dialog, int passedSeconds) {
        dialog.showCountdown(passedSeconds);
    }

    public static ImplTimeMachine getTimeMachine(RecallPrivilegeDialog dialog) {
        return dialog.timeMachine;
    }

    /**
     * Mirrors the animator value into the bar and resets it to 0 on the final frame at 100.
     */
    private static void updateProgress(ProgressBar timeProgressBar, ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        timeProgressBar.setProgress(animatedValue);
        if (animatedValue == 100) {
            timeProgressBar.setProgress(0);
        }
    }

    /**
     * Truncates the delay to whole seconds before showing; 2500 ms gives 2, which showCountdown
     * subtracts from the remaining time.
     */
    public void showWithDelay(long msDelay) {
        elapsedSeconds = msDelay / 1000;
        show();
    }

    private void onCloseClick(View v) {
        dismiss();
        // Dismisses first, then reports the close click with false as the last argument, as every
        // report from this dialog does.
        ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_event_str_close")), "floating_layer_click", false);
    }

    private void onDownloadClick(View v) {
        // The privilege referrer string is put on two tracker events and on the shared event
        // attribute before the vending app opens.
        Tracker.opt("install_app_success").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_privilege_download")));
        Tracker.opt("download_app_popup_click").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_privilege_download")));
        ImplEventId.EventAttribute.referrer = DLLRes.getString(Res.string("thee_ope_recall_report_privilege_download"));
        new ImplVendingAppAction()
                .setPathByResId(Res.string("thee_ope_impl_vending_app_limited_time_privilege"))
                .setHome()
                .launchVendingApp(DLLImplApk.singleton().getProvider().gameActivity(), true);
        ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_recall_floater_look_rebate")), "floating_layer_click", false);
        dismiss();
    }

    /**
     * Same tick rule as the banner: the countdown is redrawn for up to five whole seconds, then on
     * the sixth the observer detaches and stops the time machine.
     */
    public class TimeCountdownObserver implements ImplTimeMachine.TimeObserver {
        public static final int COUNTDOWN_SECONDS = 5;

        private TimeCountdownObserver() {}

        @Override
        public void onTick(boolean stop, long total, long passTime, long left) {
            int passedSeconds = (int)(passTime);

            int sec = COUNTDOWN_SECONDS - passedSeconds;
            if (sec < 0) {
                getTimeMachine(RecallPrivilegeDialog.this).removeObserver(this);
                getTimeMachine(RecallPrivilegeDialog.this).stop();
            } else {
                updateCountdown(RecallPrivilegeDialog.this, passedSeconds);
            }
        }
    }

    private void showCountdown(int passedSeconds) {
        // The delay before display is subtracted as well. Example: endTime - curTime = 3730, with
        // 3 seconds ticked and elapsedSeconds 2, gives 3725.
        long leftover = (model.endTime - model.curTime - passedSeconds);
        leftover -= elapsedSeconds;
        if (leftover >= SECONDS_PER_DAY) {
            // at least 1 day, rounded up
            long day = leftover / SECONDS_PER_DAY;
            if ((leftover % SECONDS_PER_DAY) > 0) {
                day ++;
            }
            // In day mode the hour view shows the rounded-up day count and the first colon view
            // shows the day label, while the other three views are hidden.
            hourText.setText(String.valueOf(day));
            colonOneText.setText(DLLRes.getString(Res.string("thee_ope_recall_floater_privilege_day")));
            minuteText.setVisibility(View.GONE);
            secondText.setVisibility(View.GONE);
            colonTwoText.setVisibility(View.GONE);
        } else if (leftover > 0) {
            // Restores the colon text and the views that day mode hid.
            colonOneText.setText(DLLRes.getString(Res.string("thee_ope_recall_floater_colon")));
            colonTwoText.setVisibility(View.VISIBLE);
            minuteText.setVisibility(View.VISIBLE);
            secondText.setVisibility(View.VISIBLE);
            // Leftover is below a day here, so the modulo leaves the hours unchanged; 3725 seconds
            // shows 01:02:05.
            long hour = TimeUnit.SECONDS.toHours(leftover) % 24;
            hourText.setText(String.format("%02d", hour));
            long minute = TimeUnit.SECONDS.toMinutes(leftover) % 60;
            minuteText.setText(String.format("%02d", minute));
            long second = TimeUnit.SECONDS.toSeconds(leftover) % 60;
            secondText.setText(String.format("%02d", second));
        } else {
            // Zero or below shows 00 in each field and changes only the texts, not visibility.
            hourText.setText(String.format("%02d", 0));
            minuteText.setText(String.format("%02d", 0));
            secondText.setText(String.format("%02d", 0));
        }
    }
}
