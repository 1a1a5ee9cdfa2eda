/*
 * Lets the user view, add and delete up to four photos and a description for one day, then submits
 * them. Photos already on the server arrive as a JSON array extra and are loaded into urlList and
 * pics. New ones come from the camera or a multi-image picker and are appended to urlList as local
 * paths starting with "/". urlList drives the screen: showImgs redraws the slots and moves the add
 * and delete-mode icons after the last photo, and onClick turns slot taps into preview, add or
 * delete. On submit, addJsonArray and update form a loop that uploads one local image at a time,
 * appends its returned URL to pics, and sends SetInputPhotoTask once img_num reaches
 * urlList.size().
 */
package com.melnetor.swm.mine.health;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetInputPhotoTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.daltenex.utils.image.BitmapUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited helpers such as getImageMore, DisplayImage, sendHttpTask, showPd/cancelPd and the
 * header button setters, and overrides the capture, gallery, HTTP result and right-button
 * callbacks of ChooseImageActivity.
 */
public class UpLoadPersonalImageActivity extends ChooseImageActivity implements
		View.OnClickListener {
	/**
	 * img1 to img4 show photos in urlList order. The slot right after the last photo shows the add
	 * icon and the slot after that the delete-mode icon, so img5 only ever serves as the
	 * delete-mode icon. del1 to del4 are the delete buttons for the photos in img1 to img4.
	 */
	private ImageView img1, img2, img3, img4, img5, del1, del2, del3, del4;
	private EditText desEditText;
	private String img1Url = null, img2Url = null, img3Url = null, img4Url = null;

	/**
	 * At most one Add flag marks the slot that opens the picker, and at most one Del flag marks
	 * the slot that reveals the delete buttons. init and showImgs rewrite all of them together for
	 * the current photo count.
	 */
	private boolean isImg1Add = true, isImg2Add = false, isImg3Add = false,
			isImg4Add = false, isImg5Add = false, isImg1Del = false,
			isImg2Del = false, isImg3Del = false, isImg4Del = false,
			isImg5Del = true;

	// Number of entries in urlList that are already on the server
	private int img_num = 0;
	/**
	 * The next upload starts only from update after the previous one succeeds, so one upload runs
	 * at a time.
	 */
	private UploadTask uploadTask;

	private String day;
	/**
	 * Photo records sent on submit. It holds the server entries loaded in init plus one entry with
	 * pic_id 0 and status "0" per finished upload. Deleted server photos stay in the array with
	 * status "1" rather than being removed.
	 */
	private JSONArray pics;
	private String picDes;
	private String picString;
	private int picId1, picId2, picId3, picId4;
	private int userid;

	/**
	 * Photos in display order: server URLs from init first, then local paths starting with "/".
	 * addJsonArray reads it at index img_num, which treats the first img_num entries as already
	 * uploaded, so this order must hold.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_personal_image);

		setHeaderTitle("个人照片");
		Intent intent = getIntent();

		// With no USERID extra, the id falls back to CommonUtils.getSelfInfo().userId.
		userid = intent.getIntExtra("USERID", CommonUtils.getSelfInfo().userId);
		day = intent.getStringExtra("DAY");
		picString = intent.getStringExtra("pic");
		picDes = intent.getStringExtra("des");
		init();
	}

	public void init() {
		setRightBtnTxt("提交");

		// Submit starts disabled. Any text edit or added photo enables it; deleting a photo does
		// not.
		enableRightTxtBtn(false);
		desEditText = (EditText) findViewById(R.id.upload_personal_edittext);
		// The watcher is registered before the prefilled description is set below, so a non-empty
		// des extra already enables submit.
		desEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				enableRightTxtBtn(true);

			}
		});
		img1 = (ImageView) findViewById(R.id.upload_personal_image1);
		img1.setOnClickListener(this);
		img2 = (ImageView) findViewById(R.id.upload_personal_image2);
		img2.setOnClickListener(this);
		// Slots 2 to 5 start unclickable. The parse loop below or showImgs makes each one
		// clickable when it becomes the add or delete-mode slot.
		img2.setClickable(false);
		img3 = (ImageView) findViewById(R.id.upload_personal_image3);
		img3.setOnClickListener(this);
		img3.setClickable(false);
		img4 = (ImageView) findViewById(R.id.upload_personal_image4);
		img4.setOnClickListener(this);
		img4.setClickable(false);
		img5 = (ImageView) findViewById(R.id.upload_personal_image5);
		img5.setOnClickListener(this);
		img5.setClickable(false);
		del1 = (ImageView) findViewById(R.id.upload_personal_image_delete1);
		del1.setOnClickListener(this);
		del2 = (ImageView) findViewById(R.id.upload_personal_image_delete2);
		del2.setOnClickListener(this);
		del3 = (ImageView) findViewById(R.id.upload_personal_image_delete3);
		del3.setOnClickListener(this);
		del4 = (ImageView) findViewById(R.id.upload_personal_image_delete4);
		del4.setOnClickListener(this);

		if (picDes != null && !TextUtils.isEmpty(picDes)) {
			desEditText.setText(picDes);
		}

		// Each element's pic URL goes into urlList, and img_num is set to the array length so all
		// of them count as uploaded. For index i up to 3, the photo is drawn in slot i+1, slot i+2
		// becomes the add slot and slot i+3 the delete-mode slot. The result matches showImgs for
		// that count; for example, two elements leave img3 as add and img4 as delete-mode.
		if (picString != null) {
			try {
				pics = new JSONArray(picString);
				img_num = pics.length();
				for (int i = 0; i < pics.length(); i++) {
					urlList.add(pics.getJSONObject(i).optString("pic"));
					if (i == 0) {
						img1Url = pics.getJSONObject(i).optString("pic");
						picId1 = pics.getJSONObject(i).optInt("pic_id");
						DisplayImage(img1,
								pics.getJSONObject(i).optString("pic"));
						img2.setVisibility(View.VISIBLE);
						img2.setImageResource(R.drawable.ic_health_diary_add_image);
						img2.setClickable(true);
						
						img3.setVisibility(View.VISIBLE);
						img3.setImageResource(R.drawable.ic_health_diary_del_image);
						img3.setClickable(true);
						
						
						isImg1Add = false;
						isImg2Add = true;
						isImg3Add = false;
						isImg4Add = false;
						isImg1Del = false;
						isImg2Del = false;
						isImg3Del = true;
						isImg4Del = false;
						isImg5Del = false;
					} else if (i == 1) {
						img2Url = pics.getJSONObject(i).optString("pic");
						picId2 = pics.getJSONObject(i).optInt("pic_id");
						DisplayImage(img2,
								pics.getJSONObject(i).optString("pic"));
						img3.setVisibility(View.VISIBLE);
						img3.setImageResource(R.drawable.ic_health_diary_add_image);
						img3.setClickable(true);
						img4.setVisibility(View.VISIBLE);
						img4.setImageResource(R.drawable.ic_health_diary_del_image);
						img4.setClickable(true);
						isImg1Add = false;
						isImg2Add = false;
						isImg3Add = true;
						isImg4Add = false;
						isImg1Del = false;
						isImg2Del = false;
						isImg3Del = false;
						isImg4Del = true;
						isImg5Del = false;
					} else if (i == 2) {
						img3Url = pics.getJSONObject(i).optString("pic");
						picId3 = pics.getJSONObject(i).optInt("pic_id");
						DisplayImage(img3,
								pics.getJSONObject(i).optString("pic"));

						img4.setVisibility(View.VISIBLE);
						img4.setImageResource(R.drawable.ic_health_diary_add_image);
						img4.setClickable(true);
						img5.setVisibility(View.VISIBLE);
						img5.setImageResource(R.drawable.ic_health_diary_del_image);
						img5.setClickable(true);
						isImg1Add = false;
						isImg2Add = false;
						isImg3Add = false;
						isImg4Add = true;
						isImg1Del = false;
						isImg2Del = false;
						isImg3Del = false;
						isImg4Del = false;
						isImg5Del = true;
					} else if (i == 3) {
						img4Url = pics.getJSONObject(i).optString("pic");
						picId4 = pics.getJSONObject(i).optInt("pic_id");
						DisplayImage(img4,
								pics.getJSONObject(i).optString("pic"));
						img5.setVisibility(View.VISIBLE);
						img5.setImageResource(R.drawable.ic_health_diary_del_image);
						img5.setClickable(true);
						isImg1Add = false;
						isImg2Add = false;
						isImg3Add = false;
						isImg4Add = false;
						isImg1Del = false;
						isImg2Del = false;
						isImg3Del = false;
						isImg4Del = false;
						isImg5Del = true;
					}
				}
			} catch (JSONException e) {

			}
		} else {
			// With no pic extra, pics starts empty so successful uploads have an array to append
			// to.
			pics = new JSONArray();
		}

	}

	@Override
	public void onClick(View v) {

		// A slot holding a photo opens BigImageActivity, passing a local path starting with "/" as
		// filePath and anything else as url. Only an empty slot falls through to the add or
		// delete-mode checks.
		if (v == img1) {
			if (urlList.size() > 0 && urlList.get(0) != null) {
				String filepath = urlList.get(0);
				Intent intent = new Intent(UpLoadPersonalImageActivity.this,
						BigImageActivity.class);
				if (filepath.startsWith("/")) {
					intent.putExtra("filePath", filepath);
				} else {
					intent.putExtra("url", filepath);
				}
				startActivity(intent);
			} else if (isImg1Add) {
				// Delete mode is left before the picker opens.
				hideDelBtn();
				getImageMore(v);
			} else if (isImg1Del) {
				showDelBtn();
			}
		} else if (v == img2) {
			if (urlList.size() > 1) {
				String filepath = urlList.get(1);
				Intent intent = new Intent(UpLoadPersonalImageActivity.this,
						BigImageActivity.class);
				if (filepath.startsWith("/")) {
					intent.putExtra("filePath", filepath);
				} else {
					intent.putExtra("url", filepath);
				}
				startActivity(intent);
			} else if (isImg2Add) {
				hideDelBtn();
				getImageMore(v);
			} else if (isImg2Del) {
				showDelBtn();
			}
		} else if (v == img3) {
			if (urlList.size() > 2) {
				String filepath = urlList.get(2);
				Intent intent = new Intent(UpLoadPersonalImageActivity.this,
						BigImageActivity.class);
				if (filepath.startsWith("/")) {
					intent.putExtra("filePath", filepath);
				} else {
					intent.putExtra("url", filepath);
				}
				startActivity(intent);
			} else if (isImg3Add) {
				hideDelBtn();
				getImageMore(v);
			} else if (isImg3Del) {
				showDelBtn();
			}
		} else if (v == img4) {
			if (urlList.size() > 3) {
				String filepath = urlList.get(3);
				Intent intent = new Intent(UpLoadPersonalImageActivity.this,
						BigImageActivity.class);
				if (filepath.startsWith("/")) {
					intent.putExtra("filePath", filepath);
				} else {
					intent.putExtra("url", filepath);
				}
				startActivity(intent);
			} else if (isImg4Add) {
				hideDelBtn();
				getImageMore(v);
			} else if (isImg4Del) {
				showDelBtn();
			}
		} else if (v == img5) {
			// img5 never holds a photo, so it only acts as the delete-mode icon.
			if (isImg5Del) {
				showDelBtn();
			}
		} else if (v == del1) {

			// Only server photos live in pics and count toward img_num. A remote entry marks every
			// pics element with the same URL as status "1" and lowers img_num by one, keeping
			// img_num equal to the number of leading server entries. A local path is just removed.
			// Example: urlList [A, B, /x] with img_num 2; deleting B marks B, img_num becomes 1,
			// urlList becomes [A, /x], and the next submit uploads /x at index 1.
			if (!urlList.get(0).startsWith("/")) {
				for (int i = 0; i < pics.length(); i++) {
					try {
						JSONObject js = pics.getJSONObject(i);
						if (js.optString("pic").equals(urlList.get(0))) {
							js.put("status", "1");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				img_num--;
			}
			// Removing shifts later photos one slot left. showImgs then redraws every slot and
			// flag for the new size.
			urlList.remove(0);
			showImgs();
		} else if (v == del2) {
			// Same handling as del1, for the second photo.
			if (!urlList.get(1).startsWith("/")) {
				for (int j = 0; j < pics.length(); j++) {
					try {
						JSONObject js = pics.getJSONObject(j);
						if (js.optString("pic").equals(urlList.get(1))) {
							js.put("status", "1");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				img_num--;
			}

			urlList.remove(1);
			showImgs();
		} else if (v == del3) {
			// Same handling as del1, for the third photo.
			if (!urlList.get(2).startsWith("/")) {
				for (int k = 0; k < pics.length(); k++) {
					try {
						JSONObject js = pics.getJSONObject(k);
						if (js.optString("pic").equals(urlList.get(2))) {
							js.put("status", "1");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				img_num--;
			}
			urlList.remove(2);
			showImgs();
		} else if (v == del4) {
			// Same handling as del1, for the fourth photo.
			if (!urlList.get(3).startsWith("/")) {
				for (int l = 0; l < pics.length(); l++) {
					try {
						JSONObject js = pics.getJSONObject(l);
						if (js.optString("pic").equals(urlList.get(3))) {
							js.put("status", "1");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				img_num--;
			}
			urlList.remove(3);
			showImgs();
		}
	}

	@Override
	public void rightTxtBtnClick(View v) {
		try {
			// Starts the upload-then-submit chain; each further step runs from update.
			addJsonArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {

		// The inherited mCurrentPhotoPath is appended as a local entry only after the base class
		// has handled the result, and only when capture returned RESULT_OK.
		super.handleCaptureResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			enableRightTxtBtn(true);
			urlList.add(mCurrentPhotoPath);
			showImgs();
		}
	}

	/**
	 * Each path from the picker's ImgList is appended as a local entry.
	 */
	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			for (int i = 0; i < data.getStringArrayListExtra("ImgList").size(); i++) {
				urlList.add(data.getStringArrayListExtra("ImgList").get(i));

			}
			// Adding photos enables submit even if the description was never edited.
			enableRightTxtBtn(true);
			showImgs();
		}

	}

	private void uploadImage(String filePath) {

		// The file is decoded through BitmapUtil.getBitmap with 720 and 1280, converted to bytes,
		// and sent as one UploadTask labelled image/jpeg. Its result comes back in update.
		Bitmap mBitmap = BitmapUtil.getBitmap(filePath, 720, 1280);
		byte[] data = BitmapUtil.bitmap2Bytes(mBitmap);
		uploadTask = new UploadTask(data);
		uploadTask.mimeType = "image/jpeg";
		sendHttpTask(uploadTask);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// A successful upload counts the photo as on the server. Its returned thUrl is recorded in
		// pics as a new entry (pic_id 0, status "0"), and addJsonArray moves on to the next local
		// image or to the final submit.
		if (task instanceof UploadTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				img_num++;
				try {
					JSONObject js = new JSONObject();
					js.put("pic_id", 0);
					js.put("pic", ((UploadTask) task).thUrl);
					js.put("status", "0");
					pics.put(js);
					addJsonArray();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A failed upload stops the chain: the progress dialog closes and a toast suggests
				// using another image. img_num is unchanged, so the next submit retries the same
				// photo.
				cancelPd();
				toast("处理异常，建议更换图片");
			}
		} else if (task instanceof SetInputPhotoTask) {
			// The final submit ends the flow: success closes the activity, and failure keeps it
			// open with a toast.
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			} else {
				toast("提交失败");
			}
		}
	}

	// Uploads the next local image; once all are uploaded, submits the photo list
	private void addJsonArray() throws JSONException {
		// The progress dialog is shown again at every step of the chain. Example: two server
		// photos plus one local photo give img_num 2 and size 3, so index 2 is uploaded. Its
		// success makes img_num 3, which equals the size, so SetInputPhotoTask is sent with the
		// description text and pics.
		showPd("上传中");
		if (img_num < urlList.size()) {
			String url = urlList.get(img_num);
			if (url.startsWith("/")) {
				uploadImage(url);
			}
		} else {
			SetInputPhotoTask diaryTask = (new SetInputPhotoTask(userid, day,
					desEditText.getText().toString(), pics));
			sendHttpTask(diaryTask);
		}

	}

	/**
	 * Redraws from urlList alone, for sizes 0 to 4. Each photo slot shows a local file decoded
	 * with BitmapUtil.getBitmap(path, 400) or a remote URL through DisplayImage. The next slot
	 * gets the add icon, the one after it the delete-mode icon, and the Add/Del flags are
	 * rewritten to match. The delete buttons over the add slot and the slot after it are hidden.
	 * Larger sizes leave the layout unchanged.
	 */
	private void showImgs() {
		// With no photos, img1 becomes the add slot and img2 the delete-mode icon. Tapping img2
		// then reveals nothing, because showDelBtn has no case for an empty list.
		if (urlList.size() == 0) {
			img1.setVisibility(View.VISIBLE);
			img1.setImageResource(R.drawable.ic_health_diary_add_image);
			img1.setClickable(true);
			del1.setVisibility(View.GONE);
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.ic_health_diary_del_image);
			img2.setClickable(true);
			del2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			del3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			del4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);

			isImg1Add = true;
			isImg2Add = false;
			isImg3Add = false;
			isImg4Add = false;
			isImg1Del = false;
			isImg2Del = true;
			isImg3Del = false;
			isImg4Del = false;
			isImg5Del = false;
		} else if (urlList.size() == 1) {
			if (urlList.get(0) != null) {
				if (urlList.get(0).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
					img1.setImageBitmap(bitmap);
				} else {
					DisplayImage(img1, urlList.get(0));
				}
			}
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.ic_health_diary_add_image);
			img2.setClickable(true);
			del2.setVisibility(View.GONE);
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.ic_health_diary_del_image);
			img3.setClickable(true);
			del3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			del4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);

			isImg1Add = false;
			isImg2Add = true;
			isImg3Add = false;
			isImg4Add = false;
			isImg1Del = false;
			isImg2Del = false;
			isImg3Del = true;
			isImg4Del = false;
			isImg5Del = false;

		} else if (urlList.size() == 2) {
			if (urlList.get(0) != null) {
				if (urlList.get(0).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
					img1.setImageBitmap(bitmap);
				} else {
					DisplayImage(img1, urlList.get(0));
				}
			}
			if (urlList.get(1) != null) {
				if (urlList.get(1).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(1), 400);
					img2.setImageBitmap(bitmap);
				} else {
					DisplayImage(img2, urlList.get(1));
				}
			}
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.ic_health_diary_add_image);
			img3.setClickable(true);
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.ic_health_diary_del_image);
			img4.setClickable(true);
			del3.setVisibility(View.GONE);
			del4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);

			isImg1Add = false;
			isImg2Add = false;
			isImg3Add = true;
			isImg4Add = false;
			isImg1Del = false;
			isImg2Del = false;
			isImg3Del = false;
			isImg4Del = true;
			isImg5Del = false;
		} else if (urlList.size() == 3) {
			if (urlList.get(0) != null) {
				if (urlList.get(0).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
					img1.setImageBitmap(bitmap);
				} else {
					DisplayImage(img1, urlList.get(0));
				}
			}
			if (urlList.get(1) != null) {
				if (urlList.get(1).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(1), 400);
					img2.setImageBitmap(bitmap);
				} else {
					DisplayImage(img2, urlList.get(1));
				}
			}
			if (urlList.get(2) != null) {
				if (urlList.get(2).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(2), 400);
					img3.setImageBitmap(bitmap);
				} else {
					DisplayImage(img3, urlList.get(2));
				}
			}
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.ic_health_diary_add_image);
			img4.setClickable(true);
			del4.setVisibility(View.GONE);
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.ic_health_diary_del_image);
			img5.setClickable(true);

			isImg1Add = false;
			isImg2Add = false;
			isImg3Add = false;
			isImg4Add = true;
			isImg1Del = false;
			isImg2Del = false;
			isImg3Del = false;
			isImg4Del = false;
			isImg5Del = true;
		} else if (urlList.size() == 4) {
			if (urlList.get(0) != null) {
				if (urlList.get(0).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
					img1.setImageBitmap(bitmap);
				} else {
					DisplayImage(img1, urlList.get(0));
				}
			}
			if (urlList.get(1) != null) {
				if (urlList.get(1).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(1), 400);
					img2.setImageBitmap(bitmap);
				} else {
					DisplayImage(img2, urlList.get(1));
				}
			}
			if (urlList.get(2) != null) {
				if (urlList.get(2).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(2), 400);
					img3.setImageBitmap(bitmap);
				} else {
					DisplayImage(img3, urlList.get(2));
				}
			}
			if (urlList.get(3) != null) {
				if (urlList.get(3).startsWith("/")) {
					Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(3), 400);
					img4.setImageBitmap(bitmap);
				} else {
					DisplayImage(img4, urlList.get(3));
				}
			}
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.ic_health_diary_del_image);
			img5.setClickable(true);
			isImg1Add = false;
			isImg2Add = false;
			isImg3Add = false;
			isImg4Add = false;
			isImg1Del = false;
			isImg2Del = false;
			isImg3Del = false;
			isImg4Del = false;
			isImg5Del = true;
		}
	}

	private void showDelBtn() {

		// Reveals one shaking delete button per photo, del1 through delN for N = urlList.size().
		// They all share one Animation loaded from R.anim.shake. With zero or more than four
		// photos nothing is shown.
		Animation anim = AnimationUtils.loadAnimation(UpLoadPersonalImageActivity.this, R.anim.shake);
		if (urlList.size() == 1) {
			del1.setVisibility(View.VISIBLE);
			del1.startAnimation(anim);
		} else if (urlList.size() == 2) {
			del1.setVisibility(View.VISIBLE);
			del1.startAnimation(anim);
			del2.setVisibility(View.VISIBLE);
			del2.startAnimation(anim);

		} else if (urlList.size() == 3) {
			del1.setVisibility(View.VISIBLE);
			del1.startAnimation(anim);
			del2.setVisibility(View.VISIBLE);
			del2.startAnimation(anim);
			del3.setVisibility(View.VISIBLE);
			del3.startAnimation(anim);
		} else if (urlList.size() == 4) {
			del1.setVisibility(View.VISIBLE);
			del1.startAnimation(anim);
			del2.setVisibility(View.VISIBLE);
			del2.startAnimation(anim);
			del3.setVisibility(View.VISIBLE);
			del3.startAnimation(anim);
			del4.setVisibility(View.VISIBLE);
			del4.startAnimation(anim);
		}

	}

	private void hideDelBtn() {
		// Hides the same delete buttons that showDelBtn would show for the current count.
		if (urlList.size() == 1) {
			del1.setVisibility(View.GONE);
		} else if (urlList.size() == 2) {
			del1.setVisibility(View.GONE);
			del2.setVisibility(View.GONE);
		} else if (urlList.size() == 3) {
			del1.setVisibility(View.GONE);
			del2.setVisibility(View.GONE);
			del3.setVisibility(View.GONE);
		} else if (urlList.size() == 4) {
			del1.setVisibility(View.GONE);
			del2.setVisibility(View.GONE);
			del3.setVisibility(View.GONE);
			del4.setVisibility(View.GONE);
		}
	}

	@Override
	public void openGalleryMore() {
		// When storage permission is missing, it is requested with code 5 and the picker is opened
		// from onRequestPermissionsResult instead.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
		} else {
			// The picker gets the current photo count and the limit of 4. It is started for a
			// result with request code 101.
			Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
			intent.putExtra("CurrentNum", urlList.size());
			intent.putExtra("MaxImages", 4);//最多传四张照片
			startActivityForResult(intent, 101);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For code 5, the picker opens with the same extras as in openGalleryMore, without reading
		// grantResults. Every code is then passed on to the base class.
		if (requestCode == 5) {
			Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
			intent.putExtra("CurrentNum", urlList.size());
			intent.putExtra("MaxImages", 4);//最多传四张照片
			startActivityForResult(intent, 101);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
