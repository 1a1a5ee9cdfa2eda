/*
 * Base for the app's screens. Each instance joins the application's activity list and the HTTP
 * task observer in onCreate and leaves both in onDestroy, so queued HttpTask results come back
 * through update. Subclasses send work with sendHttpTask and keep a single progress dialog with
 * showPd and cancelPd. The title-bar helpers drive a shared header and assume the layout holds
 * those view ids. Static helpers fetch remote images through FileResManager before the image
 * loader shows the local file, and a per-view dispatcher tells single from double taps with a 200
 * ms window on the main thread.
 */
package com.melnetor.swm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.UpdateDialog;
import com.melnetor.swm.http.HttpObserver;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.PushTask;
import com.melnetor.swm.utils.ConfirmDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;

public class BaseActivity extends FragmentActivity implements HttpObserver {

	/**
	 * Shared by every subclass: set false in onResume and true in onPause. When one screen opens
	 * another, the old screen's onPause runs before the new screen's onResume, so the flag ends up
	 * false.
	 */
	public static boolean isBackground = true;

	private Toast toast;

	private Dialog pd;

	/**
	 * Assigned in each onCreate; the stack helpers below do nothing while it is still null.
	 */
	protected static XApp app;

	protected static ImageLoader imgLoader = ImageLoader.getInstance();

	/**
	 * Shared options for DisplayImage: memory and disc caching, with RGB_565 decoding (2 bytes per
	 * pixel instead of the 4 of ARGB_8888).
	 */
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
	
	public ConfirmDialog confirmDialog;

	private static HttpTaskQueue taskQueue = HttpTaskQueue.getInstance();

	protected static IWXAPI iwxapi;

	private UpdateDialog updateDialog;

	public static void DisplayImage(final ImageView imageView, final String imageUrl) {
		if (imageUrl.startsWith("file://")) {
			imgLoader.displayImage(imageUrl, imageView, imgOpts);
		} else {
			// The tag records the latest URL wanted for this view. If the view is reused for URL B
			// while A is still downloading, A's callback sees tag B and skips, so a stale image
			// never overwrites the newer one.
			imageView.setTag(imageUrl);
			FileResManager.getInstance().get(imageUrl, new FileResManager.DownloadListener() {

				@Override
				public void onDownloadEnd(int code, String filePath) {
					// Only code 0 shows the file; any other code leaves the view unchanged.
					if (code == 0 && imageUrl.equals(imageView.getTag())) {
						imgLoader.displayImage("file://" + filePath, imageView,
								imgOpts, new ImageLoadListener());
					}
				}

			});
		}
	}

	/**
	 * Same flow as DisplayImage, but with fresh options that round the corners by cron, and
	 * without the caching settings or the decode-error listener.
	 */
	public static void DisplayRoundImage(final ImageView imageView,
			final String imageUrl, int cron) {
		final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(cron)).build();
		if (imageUrl.startsWith("file://")) {
			imgLoader.displayImage(imageUrl, imageView, mOptions);
		} else {
			imageView.setTag(imageUrl);
			FileResManager.getInstance().get(imageUrl, new FileResManager.DownloadListener() {

				@Override
				public void onDownloadEnd(int code, String filePath) {
					if (code == 0 && imageUrl.equals(imageView.getTag())) {
						imgLoader.displayImage("file://" + filePath, imageView,
								mOptions);
					}
				}

			});
		}
	}

	/**
	 * Reacts only to failures: a decode error on a local file deletes that file.
	 */
	private static class ImageLoadListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			FailReason fr = failReason;
			if (fr != null && fr.getType() == FailReason.FailType.DECODING_ERROR) {
				try {
					if (imageUri.startsWith("file://")) {
						new File(imageUri.substring(7)).delete();
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (XApp) getApplication();
		// Registers this screen for update callbacks; onDestroy removes it again, so the two calls
		// must stay paired.
		HttpTaskObserver.add(this);
		addToStack();
		// Volume keys adjust the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		// Clears any progress dialog before the window goes away.
		cancelPd();
		HttpTaskObserver.remove(this);
		removeFromStack();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Cancels the update dialog when the screen is no longer visible.
		if (updateDialog != null) {
			updateDialog.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackground = false;
		// Analytics session tracking; each onResume call is matched by the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isBackground = true;
		MobclickAgent.onPause(this);
	}

	protected void setHeaderTitle(int res) {
		TextView title = (TextView) findViewById(R.id.headerTitle);
		title.setText(res);
	}

	/**
	 * A null title is shown as empty text.
	 */
	protected void setHeaderTitle(String s) {
		TextView header = (TextView) findViewById(R.id.headerTitle);
		if (s == null) {
			header.setText("");
		} else {
			header.setText(s);
		}
	}

	/**
	 * left button click
	 * 
	 * @param v
	 */
	public void leftBtnClick(View v) {
		finish();
	}

	protected void hideLeftBtn() {
		View btn = findViewById(R.id.leftBtn);
		btn.setVisibility(View.GONE);
	}

	protected void hideRightBtn() {
		ImageButton btn = (ImageButton) findViewById(R.id.rightBtn);
		btn.setVisibility(View.GONE);
	}

	protected void showLeftBtn() {
		View btn = findViewById(R.id.leftBtn);
		btn.setVisibility(View.VISIBLE);
	}

	protected void showCloseTxt() {
		View btn = findViewById(R.id.closeTxt);
		btn.setVisibility(View.VISIBLE);
	}

	protected void hideCloseTxt() {
		View btn = findViewById(R.id.closeTxt);
		btn.setVisibility(View.GONE);
	}

	public void closeTxtClick(View v) {

	}

	/**
	 * Cancels the previous toast first, so rapid messages replace each other instead of queuing;
	 * toastL does the same with a long duration.
	 */
	public void toast(String s) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void toastL(String s) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
		toast.show();
	}

	protected void showRightBtn() {
		ImageButton btn = (ImageButton) findViewById(R.id.rightBtn);
		btn.setVisibility(View.VISIBLE);
	}
	
	protected void showRightTxtBtn() {
		Button btn = (Button) findViewById(R.id.rightTxtBtn);
		btn.setVisibility(View.VISIBLE);
	}

	protected void setRightBtnImg(int resId) {
		ImageButton btn = (ImageButton) findViewById(R.id.rightBtn);
		btn.setVisibility(View.VISIBLE);
		btn.setImageResource(resId);
	}

	/**
	 * right button click
	 * 
	 * @param v
	 */
	public void rightBtnClick(View v) {

	}

	/**
	 * Handles the cases common to all screens, and subclasses call super before checking their own
	 * task types. On NO_NET the progress dialog is cleared, the error is shown and the rest of
	 * this method is skipped, though a subclass's own handling still runs after super returns.
	 */
	@Override
	public void update(HttpTask task) {
		if (task.getResultCode() == HttpTask.ResultCode.NO_NET) {
			cancelPd();
			toast(task.getErrorMsg());
			return;
		}
		if (task instanceof PushTask) {
			PushTask t = (PushTask) task;
			// A push of type 2 whose session id equals the last session from the helper for the
			// stored login mode, "code" or "pwd", opens the kick dialog. Any other stored mode
			// value is ignored.
			if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
				if (t.getType() == 2
						&& t.getSessionId() == LoginHelper.getLastSessionId()) {
					showKickDialog();
				} else {
					t.getResultCode();
				}
			} else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
				if (t.getType() == 2
						&& t.getSessionId() == LoginPwdHelper.getLastSessionId()) {
					showKickDialog();
				} else {
					t.getResultCode();
				}
			}
		}
	}

	/**
	 * The dialog can't be dismissed by touching outside. Confirming opens LoginActivity and then
	 * calls finishAll; cancelling only closes the dialog.
	 */
	private void showKickDialog() {
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				startActivity(new Intent(BaseActivity.this, LoginActivity.class));
				finishAll();
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("你的账号已经在其他手机上登录");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
		
	}

	/**
	 * Each call builds a new dialog and replaces the field, so onStop cancels only the latest one.
	 * The download URL comes from the stored "prefs_down_url" preference.
	 */
	protected synchronized void showUpdateDialog(String content) {
		updateDialog = new UpdateDialog(this);
		if (!updateDialog.isShowing()) {
			updateDialog.setTitle("发现新版本");
			updateDialog.setContent("此次更新了以下内容：\n" + content);
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.setDownUrl(PreferenceHelper.getString("prefs_down_url"));
			updateDialog.show();
		}
	}

	protected void sendHttpTask(HttpTask task) {
		task.setCaller(this);
		taskQueue.addTask(task);
	}

	/**
	 * Only one progress dialog exists at a time: while one is held, further calls are ignored and
	 * its text is not changed.
	 */
	public void showPd(String text) {
		if (pd == null) {
			pd = CommonUtils.createProgressDialog(this, text);
			pd.show();
		}

	}

	/**
	 * pd is always cleared, so a dialog that was dismissed some other way does not stop a later
	 * showPd.
	 */
	public void cancelPd() {
		if (pd != null) {
			pd.cancel();
			pd = null;
		}
	}

	protected void setRightBtnTxt(String s) {
		Button btn = (Button) findViewById(R.id.rightTxtBtn);
		btn.setVisibility(View.VISIBLE);
		btn.setText(s);
	}

	/**
	 * Swaps the image left button for the text one.
	 */
	protected void setLeftBtnTxt(String s) {
		hideLeftBtn();
		Button btn = (Button) findViewById(R.id.leftTxtBtn);
		btn.setVisibility(View.VISIBLE);
		btn.setText(s);
	}

	protected void hideLeftTxt() {
		Button btn = (Button) findViewById(R.id.leftTxtBtn);
		btn.setVisibility(View.GONE);
	}
	
	protected void enableRightTxtBtn(boolean enable) {
		Button btn = (Button) findViewById(R.id.rightTxtBtn);
		btn.setEnabled(enable);
		if (enable) {
			btn.setTextColor(Color.WHITE);
		} else {
			btn.setTextColor(Color.parseColor("#bfbfbf"));
		}
	}

	protected void hideRightTxtBtn() {
		Button btn = (Button) findViewById(R.id.rightTxtBtn);
		btn.setVisibility(View.GONE);
	}

	protected void onDoubleClick(View v) {
	}

	protected void onClick(View v) {
	}

	public void rightTxtBtnClick(View v) {

	}

	public void leftTxtBtnClick(View v) {

	}

	/**
	 * 加入队列
	 */
	protected void addToStack() {
		if (app != null) {
			app.addActivity(this);
		}
	}

	/**
	 * 全部退出
	 */
	protected void finishAll() {
		if (app != null) {
			app.finishAll();
		}
	}

	/**
	 * 退出时移除
	 */
	protected void removeFromStack() {
		if (app != null) {
			app.removeActivity(this);
		}
	}

	/**
	 * 按类名结束指定页面
	 */
	protected void finishActivity(String activityClsName) {
		if (app != null) {
			app.finishActivity(activityClsName);
		}
	}

	protected void showTitleProgress() {
		View v = findViewById(R.id.titleProgressBar);
		v.setVisibility(View.VISIBLE);
	}

	protected void hideTitleProgress() {
		View v = findViewById(R.id.titleProgressBar);
		v.setVisibility(View.GONE);
	}

	/**
	 * Keyed by the view's hashCode, with one entry per view given a listener through
	 * setClickListener or setDBClickListener; no code here removes entries.
	 */
	private HashMap<Integer, ClickListener> mClickListeners = new HashMap<Integer, ClickListener>();

	/**
	 * Without a double-tap listener, the single listener fires at once. Otherwise a tap within 200
	 * ms of the previous one fires the double listener and cancels the pending single tap, and a
	 * slower tap defers the single listener by 200 ms. Example: taps at 1000 and 1150 ms give an
	 * interval of 150, so only the double listener runs; a lone tap at 1000 ms runs the single
	 * listener at about 1200 ms.
	 */
	private void onViewClick(final View view) {
		final int id = view.hashCode();
		final ClickListener l = mClickListeners.get(id);
		if (l == null) {
			return;
		} else {
			if (l.dbclickListener == null) {
				if (l.clickListener != null) {
					l.clickListener.onClick(view);
				}
				return;
			}
		}

		Object o = view.getTag(R.id.view_tag_click_time);
		// The last tap time is stored on the view itself. With no earlier tap it counts as 0, so
		// the first interval equals the current clock and is never under 200.
		long lastClickTime = o instanceof Long ? (Long) o : 0;
		long now = System.currentTimeMillis();
		view.setTag(R.id.view_tag_click_time, now);
		long timeInterval = now - lastClickTime;

		if (timeInterval < 200) {
			l.dbclickListener.onClick(view);
			if (l.runnable != null) {
				mHandler.removeCallbacks(l.runnable);
			}
		} else {
			if (l.clickListener != null) {
				if (l.runnable == null) {
					// Created once per view and reused so removeCallbacks can find it. Running it
					// resets the stored time to 0, so the next tap starts a fresh pair.
					l.runnable = new Runnable() {
						public void run() {
							view.setTag(R.id.view_tag_click_time, 0);
							mHandler.removeCallbacks(l.runnable);
							l.clickListener.onClick(view);
						}
					};
				}
				// Removing before posting keeps at most one pending single tap, and each slow tap
				// pushes it back by 200 ms.
				mHandler.removeCallbacks(l.runnable);
				mHandler.postDelayed(l.runnable, 200);
			}
		}
	}

	/**
	 * A null listener clears only the matching slot but also removes the view's dispatcher, so the
	 * other stored listener stops firing until a listener is set again. Setting a listener cancels
	 * any pending single tap and installs a dispatcher that routes through onViewClick.
	 */
	private void setClickListener(View view, View.OnClickListener listener,
			boolean isDoubleClicker) {
		if (view == null)
			return;
		final int id = view.hashCode();
		ClickListener l = mClickListeners.get(id);
		if (listener == null) {
			view.setOnClickListener(null);
			if (l != null) {
				if (isDoubleClicker) {
					l.dbclickListener = null;
				} else {
					l.clickListener = null;
				}
			}
			return;
		}
		if (l == null) {
			l = new ClickListener();
			mClickListeners.put(id, l);
		}
		if (isDoubleClicker) {
			l.dbclickListener = listener;
		} else {
			l.clickListener = listener;
		}
		if (l.runnable != null) {
			mHandler.removeCallbacks(l.runnable);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewClick(v);
			}
		});
	}

	public void setClickListener(final View view,
			final View.OnClickListener listener) {
		setClickListener(view, listener, false);
	}

	public void setDBClickListener(final View view,
			final View.OnClickListener listener) {
		setClickListener(view, listener, true);
	}

	/**
	 * Bound to the main looper so deferred single taps run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Per-view click state: the single and double listeners plus the reusable deferred single-tap
	 * runnable.
	 */
	private static class ClickListener {
		public View.OnClickListener clickListener = null;
		public View.OnClickListener dbclickListener = null;
		public Runnable runnable = null;
	}
}
