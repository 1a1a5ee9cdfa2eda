// Stand-in for the PDF viewer view com.github.barteksc.pdfviewer.PDFView (a renderer): it takes the calls this app
// makes (fromUri(...).defaultPage(...).enable...(...).load()) and shows, as text, which file and page it was given.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Uri mUri;
	private int mPage = -1;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public Configurator fromUri(Uri uri) {
		return new Configurator(uri);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mUri == null) {
			return;
		}
		float x = getPaddingLeft() + mPaint.getTextSize();
		float y = getPaddingTop() + mPaint.getTextSize() * 2;
		canvas.drawText("PDF: " + mUri.getLastPathSegment(), x, y, mPaint);
		canvas.drawText(mUri.toString(), x, y + mPaint.getTextSize() * 1.5f, mPaint);
		canvas.drawText("Page " + (mPage + 1), x, y + mPaint.getTextSize() * 3, mPaint);
	}

	/** The settings for one document, applied by load(). */
	public class Configurator {

		private final Uri uri;
		private int defaultPage = 0;

		private Configurator(Uri uri) {
			this.uri = uri;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		/** Double-tap zoom; the stand-in shows no pages to zoom. */
		public Configurator enableDoubletap(boolean enableDoubletap) {
			return this;
		}

		/** Annotation drawing; the stand-in draws no page content. */
		public Configurator enableAnnotationRendering(boolean annotationRendering) {
			return this;
		}

		public void load() {
			mUri = uri;
			mPage = defaultPage;
			setContentDescription("PDF " + uri + " page " + (defaultPage + 1));
			invalidate();
		}
	}
}
