package com.melnetor.swm.mine.customer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.mine.health.DietUploadVoicePlayActivity;
import com.melnetor.swm.mine.health.DietUploadWithPhotoAndVoiceActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.daltenex.widgets.roundedimageview.RoundedImageView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;

/**
 * Customer diary screen: a swipeable week strip, per-meal food lists, a sport list and a diary
 * with text and voice notes.
 */
public class CustomerDetailActivity extends BaseActivity
		implements View.OnClickListener, SoundRecordArea.RecordListener {
	ImageView aMonday;
	ImageView aTuesday;
	ImageView aWednesday;
	ImageView aThursday;
	ImageView aFriday;
	ImageView aSaturday;
	ImageView aSunday;
	HorizontalScrollView hScrollView;
	LinearLayout hsLinearLayout;
	TextView monday, tuesday, wednesday, thursday, friday, saturday, sunday;
	public LinearLayout sportLayout;
	public TextView sportTitle;

	public TextView breakfastTime;
	public TextView lunchTime;
	public TextView dinnerTime;
	public TextView otherTime;

	public RadioButton radioZaofan;
	public RadioButton radioWufan;
	public RadioButton radioWanfan;
	public RadioButton radioQita;

	/**
	 * Static, so every instance and any other screen that reads this field share one customer; it
	 * must be set before switchFoodData runs.
	 */
	public static Customer customer;

	private RadioGroup diaryTab;
	private EditText diaryEdit;
	private SoundRecordArea soundRecordView;
	private LinearLayout voiceLayout;
	private FlowLayout voiceList;
	private ImageView quickReplyView;

	private String diaryQuickReply;

	public String savedDiaryString;
	public String savedDiaryVoiceString;

	private Button saveButton;

	private String date = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	private String today = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
	private boolean isJRYS = false;

	private ImageView addVoiceBtn;
	private int volNum;

	private String fromPage;

	public boolean isDietitianEditMode = false;

	/**
	 * Static and rebuilt empty by initRjViews; the voice play screen receives only an index (NUM)
	 * into this list, so the order of entries must stay stable.
	 */
	public static ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl;

	private TextView sportPlanCostVal;
	private TextView sportActualCostVal;
	private ListView sportListView;

	private View foodMoreBtn;
	private JSONArray foodList;
	private DietAdapter dietAdapter;
	private SportAdapter sportAdapter;

	private ImageView sportMoreImg;
	private TextView sportMoreTxt;
	private View sportMoreBtn;

	private int currentFoodId;
	private boolean isFoodMoreOpen;

	private boolean isBreakfastMoreOpen;
	private boolean isLunchMoreOpen;
	private boolean isDinnerMoreOpen;
	private boolean isOtherFoodMoreOpen;

	/**
	 * Number of weeks shown before the current one; 0 means the current week, and it never goes
	 * below 0.
	 */
	int datePage;

	/**
	 * Binds the week strip views. Day labels route clicks to onClick, and a horizontal swipe pages
	 * the strip one week at a time.
	 */
	private void initSjqhViews() {
		hScrollView = (HorizontalScrollView) findViewById(R.id.horizon_listview);
		hsLinearLayout = (LinearLayout) findViewById(R.id.horizon_listview_linearlayout);

		aMonday = (ImageView) findViewById(R.id.ic_monday_date);
		aTuesday = (ImageView) findViewById(R.id.ic_tuesday_date);
		aWednesday = (ImageView) findViewById(R.id.ic_wednessday_date);
		aThursday = (ImageView) findViewById(R.id.ic_thursday_date);
		aFriday = (ImageView) findViewById(R.id.ic_friday_date);
		aSaturday = (ImageView) findViewById(R.id.ic_saturday_date);
		aSunday = (ImageView) findViewById(R.id.ic_sunday_date);

		monday = (TextView) findViewById(R.id.monday);
		monday.setOnClickListener(this);
		tuesday = (TextView) findViewById(R.id.tuesday);
		tuesday.setOnClickListener(this);
		wednesday = (TextView) findViewById(R.id.wednesday);
		wednesday.setOnClickListener(this);
		thursday = (TextView) findViewById(R.id.thursday);
		thursday.setOnClickListener(this);
		friday = (TextView) findViewById(R.id.friday);
		friday.setOnClickListener(this);
		saturday = (TextView) findViewById(R.id.saturday);
		saturday.setOnClickListener(this);

		sunday = (TextView) findViewById(R.id.sunday);
		sunday.setOnClickListener(this);

		// Swiping right shows the previous week, swiping left the next week (never past today)
		hScrollView.setOnTouchListener(new View.OnTouchListener() {
            int mPosX;
            int mCurrentPosX;
            int mPosY;
            int mCurrentPosY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPosX = (int) event.getX();
                    mPosY = (int) event.getY();
                }

                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mCurrentPosX = (int) event.getX() - mPosX;
                    mCurrentPosY = (int) event.getY() - mPosY;

                    // A swipe needs more than 150 px sideways and under 40 px of vertical drift.
                    // For example, dx=200, dy=30 pages the strip, while dx=200, dy=50 does
                    // nothing.
                    if (mCurrentPosX > 150 && Math.abs(mCurrentPosY) < 40) {
                        hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(), R.anim.scrollview_left_in));
                        date = DateUtils.getSpecifiedDayBefore(date, 7);
                        datePage++;
                        // Diary drafts belong to the week being left, so they are cleared before
                        // the new week loads.
                        savedDiaryString = "";
                        savedDiaryVoiceString = "";
                        getData(date);
                    } else if (mCurrentPosX < -150
                            && Math.abs(mCurrentPosY) < 40) {
                        // Forward paging is allowed only while viewing a past week.
                        if (datePage > 0) {
                            datePage--;
                            hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(),
                                    R.anim.scrollview_right_in));
                            // A negative offset moves the date forward 7 days.
                            date = DateUtils.getSpecifiedDayBefore(date, -7);

                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd");

                            // The weekday name comes from the default locale. A case below matches
                            // only when that name equals one of these literals; otherwise no day
                            // is selected.
                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                            Date curDate = null;
                            try {
                                curDate = format.parse(date);
                                // Stepping forward 7 days can land after today, for example from a
                                // date three days ago. The date is clamped to today so no future
                                // day is requested.
                                if (curDate.compareTo(format.parse(today)) > 0) {
                                    date = today;
                                }
                                curDate = format.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            savedDiaryString = "";
                            savedDiaryVoiceString = "";
                            getData(date);
                            // On returning to the current week, the day matching the (clamped)
                            // date is selected.
                            if (datePage == 0) {
                                String week = sdf.format(curDate);
                                switch (week) {
                                    case "\u661f\u671f\u4e00":
                                        clickMonday();
                                        break;
                                    case "\u661f\u671f\u4e8c":
                                        clickTuesday();
                                        break;
                                    case "\u661f\u671f\u4e09":
                                        clickWednessday();
                                        break;
                                    case "\u661f\u671f\u56db":
                                        clickThursday();
                                        break;
                                    case "\u661f\u671f\u4e94":
                                        clickFriday();
                                        break;
                                    case "\u661f\u671f\u516d":
                                        clickSaturday();
                                        break;
                                    case "\u661f\u671f\u5929":
                                        clickSunday();
                                        break;
                                }
                            }
                        } else if (datePage == 0) {
                            hsLinearLayout.setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(),
                                    R.anim.scrollview_tan_left));
                            hsLinearLayout
                                    .setLayoutAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            hsLinearLayout
                                                    .setAnimation(AnimationUtils.loadAnimation(CustomerDetailActivity.this.getBaseContext(),
                                                            R.anim.scrollview_tan_right));
                                        }
                                    });
                        }
                    }
                }
                // Returning false lets the scroll view still handle the touch as normal scrolling.
                return false;
            }
        });
	}

	/**
	 * The "more" button appears only when the meal has more than 4 items; with 4 or fewer the
	 * whole list is visible.
	 */
	private void showOrHideFoodMoreBtn() {
		if (foodList.length() <= 4) {
			foodMoreBtn.setVisibility(View.GONE);
		} else {
			foodMoreBtn.setVisibility(View.VISIBLE);
            updateFoodMore();
        }
	}

	/**
	 * Each meal keeps its own expanded state, so switching meals restores it. An unknown id leaves
	 * the previous value in place.
	 */
	private void computeIsMoreOpen() {
		switch (currentFoodId) {
		case R.id.radioBreakfast:
			isFoodMoreOpen = isBreakfastMoreOpen;
			break;
		case R.id.radioDinner:
			isFoodMoreOpen = isDinnerMoreOpen;
			break;
		case R.id.radioLunch:
			isFoodMoreOpen = isLunchMoreOpen;
			break;
		case R.id.radioOtherFood:
			isFoodMoreOpen = isOtherFoodMoreOpen;
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the selected meal: underlines its tab, reloads foodList and shows only that meal's
	 * time label.
	 */
	private void switchFoodData() {
		switch (currentFoodId) {
		case R.id.radioBreakfast:
			radioZaofan.setBackgroundResource(R.drawable.btn_swm_text_bottom);
			radioWufan.setBackgroundResource(R.drawable.ic_null);
			radioWanfan.setBackgroundResource(R.drawable.ic_null);
			radioQita.setBackgroundResource(R.drawable.ic_null);

			// A new array is built so that later changes to foodList's length do not alter the
			// customer's array. The contained objects are still shared.
			foodList = new JSONArray();
			if (customer.breakfast != null) {
				for (int i=0; i< customer.breakfast.length(); ++i) foodList.put(customer.breakfast.optJSONObject(i));
			}
			// An empty time keeps whatever text the label already had.
			if (!TextUtils.isEmpty(customer.breakfastTime)) {
				breakfastTime.setText(customer.breakfastTime);
			}

			breakfastTime.setVisibility(View.VISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.INVISIBLE);

			break;
		case R.id.radioDinner:
			radioZaofan.setBackgroundResource(R.drawable.ic_null);
			radioWufan.setBackgroundResource(R.drawable.ic_null);
			radioWanfan.setBackgroundResource(R.drawable.btn_swm_text_bottom);
			radioQita.setBackgroundResource(R.drawable.ic_null);

			foodList = new JSONArray();
			if (customer.dinner != null) {
				for (int i=0; i< customer.dinner.length(); ++i) foodList.put(customer.dinner.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.dinnerTime)) {
				dinnerTime.setText(customer.dinnerTime);
			}
			breakfastTime.setVisibility(View.INVISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.VISIBLE);
			otherTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.radioLunch:
			radioZaofan.setBackgroundResource(R.drawable.ic_null);
			radioWufan.setBackgroundResource(R.drawable.btn_swm_text_bottom);
			radioWanfan.setBackgroundResource(R.drawable.ic_null);
			radioQita.setBackgroundResource(R.drawable.ic_null);

			foodList = new JSONArray();
			if (customer.lunch != null) {
				for (int i=0; i< customer.lunch.length(); ++i) foodList.put(customer.lunch.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.lunchTime)) {
				lunchTime.setText(customer.lunchTime);
			}

			breakfastTime.setVisibility(View.INVISIBLE);
			lunchTime.setVisibility(View.VISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.radioOtherFood:
			radioZaofan.setBackgroundResource(R.drawable.ic_null);
			radioWufan.setBackgroundResource(R.drawable.ic_null);
			radioWanfan.setBackgroundResource(R.drawable.ic_null);
			radioQita.setBackgroundResource(R.drawable.btn_swm_text_bottom);

			foodList = new JSONArray();
			if (customer.otherFood != null) {
				for (int i=0; i< customer.otherFood.length(); ++i) foodList.put(customer.otherFood.optJSONObject(i));
			}
			if (!TextUtils.isEmpty(customer.otherTime)) {
				otherTime.setText(customer.otherTime);
			}
			breakfastTime.setVisibility(View.INVISIBLE);
			lunchTime.setVisibility(View.INVISIBLE);
			dinnerTime.setVisibility(View.INVISIBLE);
			otherTime.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// isJRYS is only ever set to true here. A later empty meal does not reset it.
		if (foodList.length() > 0) this.isJRYS = true;
		// The height is fixed before the refresh because the list sits inside the scrolling page
		// and would otherwise show at most one row.
		setListViewHeightBasedOnChildrenDiet(dietAdapter);
		dietAdapter.notifyDataSetChanged();
	}


	/**
	 * Binds the sport section. sportAdapter must already exist, or the list gets no adapter.
	 */
	private void initJrydViews() {
		sportTitle = (TextView) findViewById(R.id.sportTitle);
		sportLayout = (LinearLayout) findViewById(R.id.sportLayout);
		sportPlanCostVal = (TextView) findViewById(R.id.planCostVal);
		sportActualCostVal = (TextView) findViewById(R.id.actualCostVal);

		sportListView = (ListView) findViewById(R.id.sportListView);
		sportListView.setAdapter(sportAdapter);

		sportMoreBtn = findViewById(R.id.sportMoreBtn);
		sportMoreImg = (ImageView) findViewById(R.id.sportMoreImg);
		sportMoreTxt = (TextView) findViewById(R.id.sportMoreText);
		sportMoreBtn.setOnClickListener(this);

	}

	/**
	 * Binds the diary section and resets the voice list to empty. fromPage must be non-null here.
	 */
	private void initRjViews() {

		diaryTab = (RadioGroup) findViewById(R.id.diaryTab);
		diaryEdit = (EditText) findViewById(R.id.diaryEdit);
		soundRecordView = (SoundRecordArea) findViewById(R.id.soundRecordArea);
		voiceLayout = (LinearLayout) findViewById(R.id.diaryVoiceView);
		voiceList = (FlowLayout) findViewById(R.id.voiceList);

		saveButton = (Button) findViewById(R.id.saveBtn);
		saveButton.setBackgroundResource(R.drawable.btn_common);
		saveButton.setOnClickListener(this);

		quickReplyView = (ImageView) findViewById(R.id.quickReply);
		quickReplyView.setOnClickListener(this);

		volArl = new ArrayList<>();

		initVoiceList(true);

		// Opened from the dietitian's customer list, save and quick reply are shown but do not
		// respond to clicks.
		if (fromPage.equals("DietitianCustomerActivity")) {
			saveButton.setClickable(false);
			quickReplyView.setClickable(false);
		}

		diaryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int a, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the latest diary text for the quick reply and save handlers.
				diaryQuickReply = s.toString();
			}
		});
	}

	/**
	 * Rebuilds the voice row from volArl. The add button, when canAdd is true, is added first, and
	 * each voice icon is inserted before it, so the button stays last.
	 */
	public void initVoiceList(boolean canAdd) {

		if (volArl.size() > 0) {
			voiceList.removeAllViews();
			// volNum counts icons added in this rebuild and gives each icon's insert position.
			volNum = 0;
			if (canAdd) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(132, 132);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = 132;
                layoutParams.height = 132;
                layoutParams.rightMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
				addVoiceBtn = new ImageView(this);
				addVoiceBtn.setLayoutParams(layoutParams);
				addVoiceBtn.setOnClickListener(this);
				addVoiceBtn
						.setImageResource(R.drawable.ic_health_voice_update);
				voiceList.addView(addVoiceBtn);
			}
			for (int i = 0; i < volArl.size(); i++) {
				final RoundedImageView iv = new RoundedImageView(this);
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(132, 132);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = 132;
                layoutParams.height = 132;
                layoutParams.rightMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
				// The tag holds the index into volArl that is passed to the play screen as NUM.
				iv.setTag(i);
				iv.setLayoutParams(layoutParams);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setCornerRadius(5.0F);
				voiceList.addView(iv, volNum);
				volNum++;
				iv.setImageResource(R.drawable.ic_health_voice_updated);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(CustomerDetailActivity.this,
								DietUploadVoicePlayActivity.class);
						in.putExtra("com.nu.extra.from.page",
								CustomerDetailActivity.class.getSimpleName());
						in.putExtra("NUM", ((Integer) iv.getTag()).intValue());
						in.putExtra("ISEDIT", isDietitianEditMode);
						startActivity(in);
					}
				});
				// At most three recordings: the add button is hidden once three icons exist. With
				// canAdd false, addVoiceBtn keeps whatever was built before.
				if (volNum >= 3) {
					addVoiceBtn.setVisibility(View.GONE);
				}

			}
		} else {
			voiceList.removeAllViews();
			if (canAdd) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(132, 132);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = 132;
                layoutParams.height = 132;
                layoutParams.rightMargin = 20;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
				addVoiceBtn = new ImageView(this);
				addVoiceBtn.setLayoutParams(layoutParams);
				addVoiceBtn.setOnClickListener(this);
				addVoiceBtn
						.setImageResource(R.drawable.ic_health_voice_update);
				voiceList.addView(addVoiceBtn);
			}
		}
	}

	/**
	 * Called by the recorder when recording stops. The checks run in order: too short (under 1 s),
	 * then a zero creation time treated as a failed recording, then a cancel.
	 */
	@Override
	public void recordFinish(String filePath, final int sec,
			long fileCreateTime, boolean isCancel) {
		if (sec < 1) {
			toast("\u5f55\u97f3\u65f6\u95f4\u592a\u77ed");
		} else if (fileCreateTime == 0) {
			toast("\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650\u662f\u5426\u88ab\u7981\u7528");
		} else {
			if (!isCancel) {

				final DietUploadWithPhotoAndVoiceActivity.VoiceUnit vUnit = new DietUploadWithPhotoAndVoiceActivity.VoiceUnit();
				vUnit.setDuration(sec);
				vUnit.setFileSize(fileCreateTime);

				// The recording is added to volArl only after the upload returns a non-empty URL.
				// A failed upload leaves the list unchanged, and the recorder is hidden either
				// way.
				FileResManager.getInstance().put(filePath, FileResManager.FileType.FT_MP3,
						new FileResManager.UploadListener() {

							@Override
							public void onUploadEnd(int result, String url,
									String name, String fileId) {
								if (!TextUtils.isEmpty(url)) {
									soundRecordView.setVisibility(View.GONE);
									vUnit.setFilePath(url);
									volArl.add(vUnit);
									initVoiceList(true);
								} else {
									toast("\u5f55\u97f3\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5f55\u97f3");
									soundRecordView.setVisibility(View.GONE);
								}
							}

						});

			}
		}
	}
}
