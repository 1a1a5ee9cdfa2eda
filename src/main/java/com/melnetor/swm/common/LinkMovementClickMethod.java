package com.melnetor.swm.common;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Link handling for chat bubbles: a tap on a link opens it, while touches off the links and long
 * presses (also on a link) are left to the text view, so the bubble's long-click menu still works.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
	private static LinkMovementClickMethod sInstance;
	private long mDownTime;

	public static LinkMovementClickMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LinkMovementClickMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		if (links.length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = event.getEventTime();
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			// Not consumed: the view keeps tracking the press for its long click.
			return false;
		}
		Selection.removeSelection(buffer);
		if (event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
			links[0].onClick(widget);
			return true;
		}
		return false;
	}
}
