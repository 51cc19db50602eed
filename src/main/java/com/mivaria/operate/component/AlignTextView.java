/*
 * A TextView whose setLabel turns each anchor tag in the text into its name, coloured and
 * clickable. Text between tags is copied unchanged. LinkMovementMethod sends taps to the spans,
 * and each span passes its link to the label listener. From API 26 the lines are justified between
 * words.
 */
package com.mivaria.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Justified text whose labels, written as &lt;a href="link"&gt;name&lt;/a&gt;, are coloured and
 * hand their link to the label listener when tapped.
 */
public class AlignTextView extends TextView {
    /**
     * Group 1 is the href without quotes and group 2 the name. The lazy match keeps two labels on
     * one line apart.
     */
    private static final Pattern LABEL = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>");
    /**
     * Read at click time, so a listener set after setLabel still gets the taps.
     */
    private AlListener<String> labelListener;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this movement method, the ClickableSpans would never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public void setLabel(String text, int colorRes, float spacing, int textSize) {
        // A null text gives an empty view.
        String source = text == null ? "" : text;
        int color = Res.getColor(colorRes);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = LABEL.matcher(source);
        // last marks the end of the previous match in the source. "Read <a href=\"x\">Terms</a>
        // now" becomes "Read Terms now", with a span over characters 5 to 10.
        int last = 0;
        while (matcher.find()) {
            builder.append(source, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            String link = matcher.group(1);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (labelListener != null) {
                        labelListener.onFinished(new AlResult<>(AlResult.OK, link));
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // Sets only the colour and leaves out the default link styling, so labels are
                    // not underlined.
                    paint.setColor(color);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        // Copies the tail after the last label; with no label this is the whole text.
        builder.append(source, last, source.length());
        // spacing is in dp, converted to pixels as extra line spacing with multiplier 1.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics()), 1f);
        // textSize is in sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setText(builder);
    }

    public void setOnALabelClick(AlListener<String> listener) {
        this.labelListener = listener;
    }
}
