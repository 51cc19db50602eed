/*
 * The dialog uses the protocol layout at a fixed dimen width and cannot be cancelled, so the user
 * must choose refuse or agree. The tips text embeds url, and tapping a label in it opens the
 * label's data. Agree closes the dialog, records the agree action with the login type as the page,
 * reports it, and calls the listener. Refuse only closes it, and the listener is never called.
 */
package com.mivaria.operate.protocol;

import android.app.Activity;

import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

/**
 * Asks the user to agree to the protocol at url before a login of the given type. Agreeing calls
 * the listener back; refusing only closes the dialog.
 */
public class CheckProtocolDialog extends AbsDialog {
    private final String url;
    private final String type;
    private final AlListener<Void> listener;

    public CheckProtocolDialog(Activity activity, String url, String type, AlListener<Void> listener) {
        // The builder's cancelable stays false, so the back key does not close the dialog.
        super(activity, new Builder()
                .layout(Res.layout("thee_ope_protocol_check_dialog"))
                .width(Res.dimen("thee_dialog_width_304")));
        this.url = url;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void initView() {
        AlignTextView tips = findViewById(Res.id("thee_ope_protocol_atv_tips"));
        tips.setLabel(Res.getString(Res.string("thee_ope_protocol_check_tips"), url), Res.color("thee_ope_color_bind_skip"), 3f, 14);
        // getOwnerActivity is the activity passed to the constructor, because the base dialog sets
        // it.
        tips.setOnALabelClick(result -> ALabelSupport.open(getOwnerActivity(), result.data()));
        findViewById(Res.id("thee_ope_protocol_tv_refuse")).setOnClickListener(v -> dismiss());
        findViewById(Res.id("thee_ope_protocol_tv_agree")).setOnClickListener(v -> {
            dismiss();
            // These attributes are global: setting them just before report makes this report carry
            // them, and they stay for later reports. The referrer is left as it was.
            EventId.EventAttribute.eventAction = Res.getString(Res.string("thee_ope_event_id_protocol_agree"));
            EventId.EventAttribute.eventPage = type;
            EventReport.report();
            // Runs after dismiss, so the listener works with the dialog already closed.
            listener.onFinished(AlResult.OK);
        });
    }
}
