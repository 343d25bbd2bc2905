package com.velririo.common;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the list tags that Html.fromHtml leaves out on older platforms: &lt;ul&gt; items get a
 * bullet, &lt;ol&gt; items a number, and nested lists are indented one step per level. Html calls
 * this only for tags it does not handle itself.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Indent of one nested list level, in pixels.
     */
    private static final int INDENT_PX = 30;

    /**
     * One entry per open list, innermost first. An entry is the next item number of an &lt;ol&gt;,
     * or -1 for a &lt;ul&gt;.
     */
    private final Deque<Integer> mLists = new ArrayDeque<>();

    /**
     * Marks where an open &lt;li&gt; starts in the output.
     */
    private static class ListItemStart {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            if (opening) {
                mLists.push("ul".equalsIgnoreCase(tag) ? -1 : 1);
            } else if (!mLists.isEmpty()) {
                mLists.pop();
            }
            startNewLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                startNewLine(output);
                int start = output.length();
                output.setSpan(new ListItemStart(), start, start, Spanned.SPAN_MARK_MARK);

                Integer number = mLists.peek();
                if (number == null || number < 0) {
                    output.append("\u2022 ");
                } else {
                    output.append(String.valueOf(number)).append(". ");
                    mLists.pop();
                    mLists.push(number + 1);
                }
            } else {
                startNewLine(output);
                ListItemStart mark = getLast(output);
                if (mark != null) {
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    // An item of a nested list is indented one step. The enclosing item's
                    // indent, set when that item closes, covers it too, so the steps add up.
                    if (mLists.size() > 1 && start < output.length()) {
                        output.setSpan(new LeadingMarginSpan.Standard(INDENT_PX),
                                start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Ends the current line unless the output is empty or already ends with one.
     */
    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }

    /**
     * The innermost open item is the one that started last.
     */
    private static ListItemStart getLast(Editable output) {
        ListItemStart last = null;
        for (ListItemStart mark : output.getSpans(0, output.length(), ListItemStart.class)) {
            if (last == null || output.getSpanStart(mark) >= output.getSpanStart(last)) {
                last = mark;
            }
        }
        return last;
    }
}
