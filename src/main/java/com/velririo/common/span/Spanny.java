package com.velririo.common.span;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SpannableStringBuilder that puts spans on every match of a regular expression. Each
 * GetRegexSpan makes a new span for each match, because one span object can cover one range
 * only.
 */
public class Spanny extends SpannableStringBuilder {

    public interface GetRegexSpan {
        /**
         * @param matched the matched text
         */
        Object getSpan(String matched);
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    /**
     * Spans every match of regex in the current text.
     */
    public void matchAndSpan(String regex, GetRegexSpan... spans) {
        setSpan(Pattern.compile(regex).matcher(toString()), spans);
    }

    /**
     * Spans every match the matcher finds. The matcher must run over this text (or a copy of it),
     * so its ranges fit.
     */
    public void setSpan(Matcher matcher, GetRegexSpan... spans) {
        while (matcher.find()) {
            for (GetRegexSpan span : spans) {
                setSpan(span.getSpan(matcher.group()), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
