/*
 * Shows a transparent, non-dimming banner near the top of the screen with recharge amount and
 * rebate text and a countdown of the time left until an end time. initViews fills the texts,
 * starts an ImplTimeMachine whose observer redraws the countdown on each tick, starts a
 * five-second close progress animation and a five-second dismissal, then reports an exposure
 * event. Tapping the banner sets download referrers, opens the vending app and dismisses; tapping
 * the progress bar dismisses and reports a close click.
 */
package com.mivaria.operate.impl.message.recall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

class RecallBannerDialog extends AbsDialog {
    /**
     * Unit sizes in seconds that showLeftover uses to pick the day, hour, minute or second
     * display.
     */
    public static final long SECONDS_PER_DAY = 60 * 60 * 24;
    public static final long SECONDS_PER_HOUR = 60 * 60;
    public static final long SECONDS_PER_MINUTE = 60;

    /**
     * Server data for this banner; endTime and curTime give the remaining time, and the other
     * fields fill texts and event reports.
     */
    public final RecallBannerModel model;
    /**
     * Looked up in initViews before startCountdown runs, since tick updates write to it.
     */
    public TextView countdownText;
    public ImplTimeMachine timeMachine;

    public RecallBannerDialog(Context context, RecallBannerModel m) {
        super(context, new Builder().layout(Res.layout("thee_ope_recall_floater_dialog_banner")));
        model = m;
    }

    @Override
    public void initDialog() {
    }

    @Override
    public void initViews() {
        // Window attributes are applied before the views are filled, and again on every focus
        // change.
        configureWindow();
        fillTexts();
        countdownText = findViewById(Res.id("thee_ope_recall_floater_banner_tv_countdown"));
        findViewById(Res.id("thee_ope_recall_banner")).setOnClickListener(this::onDownloadClick);
        startCountdown();
        // Every report from this banner passes true as the last argument, while the privilege
        // dialog passes false.
        ImplEventReport.report(model.type, model.notGetNum, "", "hengfu_exposure", true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies position, size and flags after the base handling of each focus change.
        configureWindow();
    }

    public final void fillTexts() {
        ((TextView)findViewById(Res.id("thee_ope_recall_floater_banner_tv_money_again"))).setText(model.nextRechargeMoney);
        ((TextView)findViewById(Res.id("thee_ope_recall_floater_banner_tv_num_get"))).setText(model.rebate);
    }

    public final void startCountdown() {
        // A new time machine is made on each call; its observer stops it once more than five
        // seconds have passed.
        timeMachine = new ImplTimeMachine(1);
        timeMachine.addObserver(new TimeCountdownObserver());
        timeMachine.start();

        ProgressBar timeProgressBar = findViewById(Res.id("thee_ope_recall_progress_bar_close"));
        // Fills the close progress bar from 0 to 100 over five seconds and resets it to 0 on the
        // last frame.
        ValueAnimator progressAnimation = ValueAnimator.ofInt(0, 100);
        progressAnimation.setDuration(5 * 1000); // 5s
        progressAnimation.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            timeProgressBar.setProgress(animatedValue);
            if (animatedValue == 100) {
                timeProgressBar.setProgress(0);
            }
        });
        // Dismissal after five seconds runs on the main thread, separate from both the animation
        // and the time machine.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 5*1000);

        progressAnimation.start();
        timeProgressBar.setOnClickListener(view -> {
            dismiss();
            ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_event_str_close")), "hengfu_click", true);
        });
    }

    public final void configureWindow() {
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams wl = w.getAttributes();
            // Touches outside the banner pass through to the game, while the window itself stays
            // focusable.
            w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setBackgroundDrawable(new ColorDrawable());
            // Together with the zero dimAmount, keeps the game behind the banner undimmed.
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            wl.dimAmount = 0;
            // Pinned to the top edge 48dp down and 326dp wide, with the height following the
            // content.
            wl.gravity = Gravity.TOP;
            wl.y = DLLRes.dip2px(48);
            wl.width = DLLRes.dip2px(326);
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(wl);
        }
    }

    /**
     * passTime is cast to int and treated as seconds; up to five seconds the countdown text is
     * redrawn with that offset, and at six or more the observer removes itself and stops the time
     * machine.
     */
    public class TimeCountdownObserver implements ImplTimeMachine.TimeObserver {
        public static final int COUNTDOWN_SECONDS = 5;

        private TimeCountdownObserver() {}

        @Override
        public void onTick(boolean stop, long total, long passTime, long left) {
            int passedSeconds = (int)(passTime);

            int sec = COUNTDOWN_SECONDS - passedSeconds;
            if (sec < 0) {
                getTimeMachine(RecallBannerDialog.this).removeObserver(this);
                getTimeMachine(RecallBannerDialog.this).stop();
            } else {
                updateCountdown(RecallBannerDialog.this, passedSeconds);
            }
        }
    }

    /**
     * These static helpers give the inner observer access to the dialog's countdown and its time
     * machine.
     */
    public static void updateCountdown(RecallBannerDialog dialog, int passedSeconds) {
        dialog.showLeftover(passedSeconds);
    }

    public static ImplTimeMachine getTimeMachine(RecallBannerDialog dialog) {
        return dialog.timeMachine;
    }

    private void onDownloadClick(View v) {
        // The same referrer string is set on two tracker events and on the shared event attribute
        // before the vending app opens.
        Tracker.opt("install_app_success").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_banner_download")));
        Tracker.opt("download_app_popup_click").put("referrer", DLLRes.getString(Res.string("thee_ope_recall_report_banner_download")));
        ImplEventId.EventAttribute.referrer = DLLRes.getString(Res.string("thee_ope_recall_report_banner_download"));
        new ImplVendingAppAction()
                .setPathByResId(Res.string("thee_ope_impl_vending_app_limited_time_banner"))
                .setHome()
                .launchVendingApp(DLLImplApk.singleton().getProvider().gameActivity(), true);
        ImplEventReport.report(model.type, model.notGetNum, DLLRes.getString(Res.string("thee_ope_recall_floater_look_rebate")), "hengfu_click", true);
        dismiss();
    }

    /**
     * Colors and bolds the first occurrence of numericString in fullString; when it is absent,
     * indexOf gives -1 and the text comes back unstyled. For example, "3 days left" with "3"
     * styles indices 0 to 1.
     */
    public final SpannableString highlightNumber(String fullString, String numericString) {
        int startIndex = fullString.indexOf(numericString);
        int endIndex = startIndex + numericString.length();
        SpannableString spannableString = new SpannableString(fullString);
        if (startIndex >= 0 && endIndex <= fullString.length()) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(DLLRes.getColor(Res.color("thee_ope_impl_color_recall_banner_time")));
            spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public final void showLeftover(int passedSeconds) {
        // Remaining seconds are the server end time minus the server current time, less the
        // seconds ticked since the banner appeared.
        long leftover = (model.endTime - model.curTime - passedSeconds);
        // Example: 90061 seconds is one day plus 3661 seconds, so the day branch shows 2.
        if (leftover >= SECONDS_PER_DAY) {
            // at least 1 day, rounded up
            long day = leftover / SECONDS_PER_DAY;
            if ((leftover % SECONDS_PER_DAY) > 0) {
                day ++;
            }
            String tip = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_day"), day);
            SpannableString spannableString = highlightNumber(tip, String.valueOf(day));
            countdownText.setText(spannableString);
        } else if (leftover >= SECONDS_PER_HOUR) {
            // at least 1 hour
            long hour = leftover / SECONDS_PER_HOUR;
            // Hours are truncated, so 7199 seconds shows 1.
            String tip = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_hour"), hour);
            SpannableString spannableString = highlightNumber(tip, String.valueOf(hour));
            countdownText.setText(spannableString);
        } else if (leftover >= SECONDS_PER_MINUTE) {
            // at least 1 minute
            long minute = leftover / SECONDS_PER_MINUTE;
            // Minutes are truncated, so 3599 seconds shows 59.
            String tip = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_minutes"), minute);
            SpannableString spannableString = highlightNumber(tip, String.valueOf(minute));
            countdownText.setText(spannableString);
        } else if (leftover > 0) {
            String tip = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_second"), leftover);
            SpannableString spannableString = highlightNumber(tip, String.valueOf(leftover));
            countdownText.setText(spannableString);
        } else {
            // Zero or negative remaining time shows 0 seconds instead of a negative count.
            String tip = DLLRes.getString(Res.string("thee_ope_recall_banner_leftover_second"), 0);
            SpannableString spannableString = highlightNumber(tip, "0");
            countdownText.setText(spannableString);
        }
    }
}
