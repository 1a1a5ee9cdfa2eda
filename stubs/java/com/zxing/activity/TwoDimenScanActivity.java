// Stand-in for the QR scanner screen com.zxing.activity.TwoDimenScanActivity (the camera is a device): it decodes,
// with zxing core, a picture standing for the camera frame -- an image path or Uri given as the intent extra
// "frame", or one picked from the gallery -- and hands the text on to ScanResultActivity (extra "result"), as the
// scanner does after a successful scan.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melnetor.swm.activity.ScanResultActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class TwoDimenScanActivity extends Activity {

	/** Intent extra: the picture standing for the camera frame, as a Uri or a path/Uri string. */
	public static final String EXTRA_FRAME = "frame";
	private static final int REQUEST_PICK_IMAGE = 1;
	/** Pictures are scaled down to about this many pixels on their longer side before decoding. */
	private static final int MAX_SIDE = 1600;

	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.BLACK);

		TextView hint = new TextView(this);
		hint.setText("扫描二维码：请选择一张二维码图片");
		hint.setTextColor(Color.WHITE);
		hint.setGravity(Gravity.CENTER);
		root.addView(hint);

		Button pick = new Button(this);
		pick.setText("从相册选择");
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		});
		root.addView(pick);

		statusView = new TextView(this);
		statusView.setTextColor(Color.WHITE);
		statusView.setGravity(Gravity.CENTER);
		root.addView(statusView);

		setContentView(root);

		Object frame = getIntent().getExtras() == null ? null : getIntent().getExtras().get(EXTRA_FRAME);
		if (frame instanceof Uri) {
			scan((Uri) frame);
		} else if (frame instanceof String) {
			String s = (String) frame;
			scan(s.contains("://") ? Uri.parse(s) : Uri.fromFile(new File(s)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			scan(data.getData());
		}
	}

	/** Decodes the picture; on success shows the result screen and closes, else says nothing was found. */
	private void scan(Uri uri) {
		String text = decode(uri);
		if (text == null) {
			statusView.setText("未发现二维码");
			return;
		}
		Intent intent = new Intent(this, ScanResultActivity.class);
		intent.putExtra("result", text);
		startActivity(intent);
		finish();
	}

	/** The text of the code in the picture at uri, or null when it cannot be read or holds no code. */
	private String decode(Uri uri) {
		Bitmap bitmap = loadBitmap(uri);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
