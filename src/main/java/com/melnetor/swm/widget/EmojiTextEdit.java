/*
 * Keeps the emoji spans in step with the text: on each edit and on each setText, it strips any
 * existing EmojiSpans from the text and passes it to EmojiHandler.processEmoji again.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class EmojiTextEdit extends EditText {

    public EmojiTextEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextEdit(Context context) {
        super(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The cast depends on the text being spannable, which holds for an EditText's editable
        // buffer.
        Spannable spannable = (Spannable) text;
        final EmojiSpan[] spans = spannable.getSpans(0, spannable.length(), EmojiSpan.class);
        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }
        int size = (int) getTextSize();
        // The two sizes are derived from the current text size; for example, a size of 40 gives 50
        // and 40.
        EmojiHandler.processEmoji(getContext(), spannable, (int) (size * 1.25), size);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (text == null) {
            text = "";
        }

        // The text is copied into a new builder, so spans are removed from the copy rather than
        // from the caller's text. Null becomes an empty string first.
        Spannable spannable = new SpannableStringBuilder(text);
        EmojiSpan[] spans = spannable.getSpans(0, spannable.length(), EmojiSpan.class);

        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }

        int size = (int) getTextSize();
        EmojiHandler.processEmoji(getContext(), spannable, (int) (size * 1.25), size);
        super.setText(spannable, type);
    }
}
