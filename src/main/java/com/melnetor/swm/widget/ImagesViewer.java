/*
 * Shows a list of images as horizontal pages, one page per image, and lets the user switch a page
 * into a zoomed pan mode over the full-size image. The inner adapter builds each page and starts
 * loading its thumbnail through loadImage, which reads a local file or downloads a remote one. In
 * page mode, onTouchEvent turns a drag into a one-step index change and scrolls to that page. In
 * full mode, showFull sets a crop window over the original bitmap, GestureListener pans it and
 * MyImageView draws it. mImageIdx, mFull, the crop-window fields and mEnableScroll are shared by
 * all of these.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.melnetor.swm.R;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImagesViewer extends HorizontalListView {
	private ArrayList<ImageInfo> mImages;
	private int mImageIdx;
	private PointF mDownPos;
	private boolean mFull;
	private GestureDetector mDetector;
	private GestureListener mListener;
	/**
	 * Top-left corner of the crop window over the original bitmap, in bitmap pixels; it is clamped
	 * so the window stays inside the bitmap.
	 */
	private float mFullX;
	private float mFullY;
	/**
	 * Size of the crop window; showThumb sets both to zero, and onScroll ignores pans while either
	 * is zero.
	 */
	private float mFullW;
	private float mFullH;
	
	private boolean mIsLongPressed;
	/**
	 * Position of the last ACTION_DOWN, used to measure how far a press has moved before the
	 * long-press timer is cancelled.
	 */
	private float startX;
	private float startY;
	private Timer timer; 
	private static int MAX_THUMB_SIZE = 2073600;
	private ScaleGestureDetector mScaleDetector;

	public ImagesViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImages = new ArrayList<ImageInfo>();
		mImageIdx = 0;
		mDownPos = new PointF();
		mFull = false;
		mIsLongPressed = false;
		mFullX = 0;
		mFullY = 0;
		mFullW = 0;
		mFullH = 0;
		Init(context);
	}

	private void Init(Context context) {
		setAdapter(new ImagesViewerAdapter());
		enableFling(false);
		mListener = new GestureListener();
		mDetector = new GestureDetector(context, mListener);
	}

	/**
	 * A null list is ignored and the current images stay. The index is clamped to the list: with 5
	 * images, 7 becomes 4 and -2 becomes 0. The viewer then scrolls to index times the page width
	 * read from PreferenceHelper.
	 */
	public void setImages(ArrayList<ImageInfo> images, int index) {
		if (images == null)
			return;
		mImages.clear();
		mImages.addAll(images);
		mImageIdx = index;
		if (index < 0)
			mImageIdx = 0;
		else if (index + 1 > images.size())
			mImageIdx = images.size() > 0 ? images.size() - 1 : 0;
		scrollTo(mImageIdx * PreferenceHelper.getInt("com.veltefen.width"));
	}
	
	/**
	 * Keeps thumbnails and originals only for the current page and its two neighbours, which a
	 * page view may still show. With mImageIdx 5, thumbs and origs 4..6 survive.
	 */
	private void recycleBitmap() {
		int count = mImages.size();
		for(int k=0; k<count; k++) {
			if (k < mImageIdx-1 || k > mImageIdx+1) {
				ImageInfo image = mImages.get(k);
				if (image.thumb != null) {
					image.thumb.recycle();
					image.thumb = null;
				}
			}
			if (k < mImageIdx-1 || k > mImageIdx+1) {
				ImageInfo image = mImages.get(k);
				if (image.orig != null) {
					image.orig.recycle();
					image.orig = null;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		if (!mFull) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				startX = event.getX();
				startY = event.getY();
				// The timer sets mIsLongPressed after 800 ms unless a move of more than 10 px or
				// ACTION_UP comes first.
				timer = new Timer();
		        timer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		                mIsLongPressed = true;
		            }
		        }, 800); 
		        mDownPos.set(event.getX(), event.getY());
			}else if(action == MotionEvent.ACTION_MOVE){
				 double distance = Math.sqrt(((event.getX()-startX)*(event.getX()-startX)+(event.getY()-startY)*(event.getY()-startY)));  
				 if(distance > 10) {  // 移动超过阈值则取消长按计时
					 if(timer != null){
						timer.cancel();
						timer = null;
					 }
				 }
			}else if(action == MotionEvent.ACTION_UP){
				mIsLongPressed = false;
				// A drag turns the page by at most one step, whatever its length. With mImageIdx 2
				// of 5 and mScrollDistance 250, the index becomes 3 and the view snaps to 3 times
				// the page width. Any drag between -200 and 200 snaps back to the same page.
				if (mScrollDistance > 200) { // 向后翻页
					if (mImageIdx + 1 < mImages.size())
						mImageIdx++;
				} else if (mScrollDistance < -200) { // 向前翻页
					if (mImageIdx > 0)
						mImageIdx--;
				} 
				scrollTo(mImageIdx * PreferenceHelper.getInt("com.veltefen.width"));
				recycleBitmap();
			}
			// Page-mode events are always consumed here, so the gesture detector sees touches only
			// in full mode.
			ret = true;
		} else {
			mDetector.onTouchEvent(event);
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Every bitmap is recycled and cleared, so if the viewer is attached again the images must
		// be decoded again through loadImage.
		for (ImageInfo info : mImages) {
			if (info.thumb != null) {
				info.thumb.recycle();
				info.thumb = null;
			}
			if (info.orig != null) {
				info.orig.recycle();
				info.orig = null;
			}
		}
		System.gc();
	}

	@Override
	protected void onDoubleClick() {
		mFull = !mFull;
		if (mFull)
			showFull();
		else
			showThumb();
	}

	/**
	 * Scrolling is blocked before the original is loaded, so the page can't change while the load
	 * is pending. The crop window is centred on the original. Example: a 2000x1500 original in a
	 * 1000x800 view gives x 500, y 350, w 1000, h 800. If the original fits inside the view in
	 * both directions, full mode is left again and the page keeps its thumbnail.
	 */
	private void showFull() {
		mEnableScroll = false; // 全图模式下禁止翻页
		final ImageInfo info = mImages.get(mImageIdx);
		// Children 0 and 1 are the ImageView and the ProgressBar, in the order the adapter adds
		// them.
		FrameLayout layout = (FrameLayout) getChild(mImageIdx);
		final ImageView imageView = (ImageView) layout.getChildAt(0);
		final ProgressBar progress = (ProgressBar) layout.getChildAt(1);
		progress.setVisibility(View.VISIBLE);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadImage(imageView, progress, info, false, new Runnable() {
					@Override
					public void run() {
						if (info.isbad || (info.orig == null)) { // 错误图片
							imageView.setImageResource(R.drawable.ic_bad_image);
							mEnableScroll = true;
						} else {
							float x = (info.orig.getWidth() - imageView.getWidth()) / 2.0f;
							if (x < 0)
								x = 0;
							float y = (info.orig.getHeight() - imageView.getHeight()) / 2.0f;
							if (y < 0)
								y = 0;
							float w = imageView.getWidth();
							if (w > info.orig.getWidth()) {
								w = info.orig.getWidth();
							}
							float h = imageView.getHeight();
							if (h > info.orig.getHeight()) {
								h = info.orig.getHeight();
							}
							mFullX = x;
							mFullY = y;
							mFullW = w;
							mFullH = h;
							if (info.orig.getWidth() > imageView.getWidth() || info.orig.getHeight() > imageView.getHeight()) {
								imageView.invalidate(); // 刷新显示
							} else {
								mEnableScroll = true; // 允许翻页
								mFull = false;
							}
						}
						progress.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Setting the window size to zero makes onScroll ignore pans and MyImageView draw nothing
	 * extra, even if mFull is not cleared.
	 */
	private void showThumb() {
		mEnableScroll = true; // 缩略图模式下允许翻页
		mFullW = 0;
		mFullH = 0;
		final ImageInfo info = mImages.get(mImageIdx);
		FrameLayout layout = (FrameLayout) getChild(mImageIdx);
		ImageView imageView = (ImageView) layout.getChildAt(0);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (info.thumb != null && !info.isbad) {
			imageView.setImageBitmap(info.thumb);
		} else {
			imageView.setImageResource(R.drawable.ic_bad_image);
		}
	}

	/**
	 * Picks the thumbnail or the original path, resolves it to a file, and stores the decoded
	 * bitmap in the matching slot of info. onLoaded is posted to the main looper once the bitmap
	 * is decoded, downloaded or found missing. For an empty path or an image already marked bad,
	 * onLoaded is not run; the bad-image icon is shown and the progress bar hidden here instead.
	 */
	private void loadImage(final ImageView imageView, final ProgressBar progressBar, final ImageInfo info, final boolean isShowThumb,
			final Runnable onLoaded) {
		final String path = isShowThumb ? info.thumbUrl : info.origUrl;
		if (TextUtils.isEmpty(path) || info.isbad) {
			imageView.setImageResource(R.drawable.ic_bad_image);
			progressBar.setVisibility(View.INVISIBLE);
			return;
		}
		final File file;
		// Absolute paths are used as they are; any other path is resolved by FileResManager to a
		// local file.
		if(path.startsWith("/")){
			file=new File(path);
		} else {
			file = FileResManager.getLocalImagePath(getContext(), path);
		}
		Bitmap image = isShowThumb ? info.thumb : info.orig;
		if (file == null || !file.exists()) {
			// A missing file is downloaded only for http or https paths. Any other missing path
			// leaves the slot empty and runs onLoaded at once.
			if (path.startsWith("http://") || path.startsWith("https://")) {
				FileResManager manager = FileResManager.getInstance();
				manager.get(path, new FileResManager.DownloadListener() {
					@Override
					public void onDownloadEnd(int result, String filePath) {
						if (result == 0 && !TextUtils.isEmpty(filePath)) {
							// The download result is stored in the slot that was requested.
							if (isShowThumb)
								info.thumb = BitmapFactory.decodeFile(filePath);
							else
								info.orig = BitmapFactory.decodeFile(filePath);
						}
						new Handler(Looper.getMainLooper()).post(onLoaded);
					}
				});
			} else {
				new Handler(Looper.getMainLooper()).post(onLoaded);
			}
			
		} else {
			// A bitmap already in the slot is reused, so each image is decoded at most once until
			// it is recycled.
			if (image == null) {
				image = BitmapFactory.decodeFile(file.getAbsolutePath());
				FileInputStream is;
				// Opening the file only checks that it can be read; a failure marks the image bad,
				// even though a bitmap may already be decoded.
				try {
					is = new FileInputStream(file);
					@SuppressWarnings("unused")
					int ret = is.available();
					is.close();
				} catch (Exception e1) {
					info.isbad = true;
				}
				if (image != null) {
					int width = image.getWidth();
					int height = image.getHeight();
					double size = width * height;
					if (size > MAX_THUMB_SIZE) {
						info.loading = true;
						progressBar.setVisibility(View.VISIBLE);
						// The scale keeps the aspect ratio and brings the pixel count down to
						// about MAX_THUMB_SIZE. A bitmap with four times the limit gets a ratio of
						// 0.5 on each side.
						float scaleRatio = (float) (Math.sqrt((double) MAX_THUMB_SIZE / size));
						Matrix matrix = new Matrix();
						matrix.setScale(scaleRatio, scaleRatio);
						Bitmap newBmp = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
						image.recycle();
						image = newBmp;
					}
				} else {
					info.isbad = true;
				}
				if (isShowThumb)
					info.thumb = image;
				else
					info.orig = image;
			}
			new Handler(Looper.getMainLooper()).post(onLoaded);
		}
	}

	private class GestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent arg0) {
			// Returning true only while page scrolling is disabled lets the detector follow the
			// rest of the gesture in full mode.
			return !mEnableScroll;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mFullW == 0 || mFullH == 0)
				return false;
			if (mEnableScroll)
				return false;
			ImageInfo info = mImages.get(mImageIdx);
			FrameLayout layout = (FrameLayout) getChild(mImageIdx);
			ImageView imageView = (ImageView) layout.getChildAt(0);
			if (info.orig == null)
				return true;
			// Drag distances move the crop window and are clamped to the range 0 to bitmap size
			// minus window size. With a 2000-wide original, mFullW 1000, mFullX 900 and distanceX
			// 300, x becomes 1200 and is clamped to 1000.
			float x = mFullX + distanceX;
			if (x > info.orig.getWidth() - mFullW)
				x = info.orig.getWidth() - mFullW;
			if (x < 0)
				x = 0;
			float y = mFullY + distanceY;
			if (y > info.orig.getHeight() - mFullH)
				y = info.orig.getHeight() - mFullH;
			if (y < 0)
				y = 0;
			mFullX = x;
			mFullY = y;
			imageView.invalidate();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	private class ImagesViewerAdapter implements ListAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int pos, View view, ViewGroup group) {
			// Child order matters: getView, showFull and onScroll fetch the image, progress bar
			// and button by index 0, 1 and 2.
			if (view == null) {
				FrameLayout layout = new FrameLayout(getContext());
				view = layout;
				int w = PreferenceHelper.getInt("com.veltefen.width");
				layout.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
				layout.setPadding(0, 0, 0, 0);
				ImageView imageView = new MyImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				layout.addView(imageView, new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
				ProgressBar prgressBar = new ProgressBar(getContext());
				int h = PreferenceHelper.getInt("com.veltefen.width") / 5;
				layout.addView(prgressBar, new FrameLayout.LayoutParams(h, h, Gravity.CENTER));
				
				Button btn = new Button(getContext());
				btn.setText("查看大图");
				btn.setTextSize(16);
				btn.setTextColor(Color.parseColor("#ffffff"));
				btn.setSingleLine(true);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
				layout.addView(btn, params);
			}
			final FrameLayout layout = (FrameLayout) view;
			layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			final ImageView img = (ImageView) layout.getChildAt(0);
			final ImageInfo info = mImages.get(pos);
			final ProgressBar progressBar = (ProgressBar) layout.getChildAt(1);
			final Button btn = (Button) layout.getChildAt(2);
			// The listener is set again on each call so it always acts on the page now bound to
			// this view. A click that turns full mode on loads the original and hides the button.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFull = !mFull;
					if(mFull){
						showFull();
						v.setVisibility(View.GONE);
					}
				}
			});
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// When both bitmaps are present, the original is set after the thumbnail and
					// ends up shown.
					loadImage(img, progressBar, info, true, new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							if (info.isbad) {
								img.setImageResource(R.drawable.ic_bad_image);
							} else {
								if (info.thumb != null)
									img.setImageBitmap(info.thumb);
								if (info.orig != null)
									img.setImageBitmap(info.orig);
							}
						}
					});
				}
			});
			return view;
		}

		@Override
		public int getItemViewType(int pos) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 0;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}

	private class MyImageView extends ImageView {
		private Rect src;
		private RectF dst;

		public MyImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			src = new Rect();
			dst = new RectF();
		}

		public MyImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			src = new Rect();
			dst = new RectF();
		}

		public MyImageView(Context context) {
			super(context);
			src = new Rect();
			dst = new RectF();
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!mFull)
				return;
			ImageInfo info = mImages.get(mImageIdx);
			if (info.orig == null)
				return;
			src.set((int) mFullX, (int) mFullY, (int) (mFullX + mFullW), (int) (mFullY + mFullH));
			int w = canvas.getWidth();
			int h = canvas.getHeight();
			float x = 0, y = 0;
			if (info.orig.getWidth() < w)
				x = (w - info.orig.getWidth()) / 2.0f;
			if (info.orig.getHeight() < h)
				y = (h - info.orig.getHeight()) / 2.0f;
			dst.set(x, y, x + mFullW, y + mFullH);
			canvas.drawBitmap(info.orig, src, dst, null);
		}
	}
	
	/**
	 * isbad is set when a file can't be read or decoded, and makes loadImage and the views show
	 * the bad-image icon. loading is set when an oversized bitmap is scaled down.
	 */
	public static class ImageInfo implements Serializable {
		public String thumbUrl = "";
		public String origUrl = "";
		public Bitmap thumb;
		public Bitmap orig;
		boolean isbad = false;
		boolean loading = false;
	}
}
