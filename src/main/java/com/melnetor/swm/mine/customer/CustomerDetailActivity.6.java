package com.melnetor.swm.mine.customer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.SelectPlanActivity;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.http.FindUserTask;
import com.melnetor.swm.http.GetCustomerSignsTask;
import com.melnetor.swm.http.GetDiaryReplyTask;
import com.melnetor.swm.http.GetDietDataTask;
import com.melnetor.swm.http.GetGanYuTask;
import com.melnetor.swm.http.GetMenstruationBasicDataTask;
import com.melnetor.swm.http.GetSportInfoTask;
import com.melnetor.swm.http.GetWeightHistoryTask;
import com.melnetor.swm.http.GetWeightPhaseTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LikeCustomerTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.activity.SetCustomerParamsActivity;
import com.melnetor.swm.mine.health.DietUploadWithPhotoAndVoiceActivity;
import com.melnetor.swm.mine.health.MenstruationBasicDataSetActivity;
import com.melnetor.swm.mine.health.MenstruationSetActivity;
import com.melnetor.swm.mine.health.SMRSetActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.utils.StringParser;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener, SoundRecordArea.RecordListener {
    public static Customer customer;
    private TextView addRemindButton;
    private User user;
    public static ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl;
    private ImageButton likeButton;
    private ImageButton callButton;
    private ImageButton chatButton;
    private FindUserTask findUserTask;
    private View foodMoreBtn;
    private View sportMoreBtn;
    private ImageView foodMoreImg;
    private ImageView sportMoreImg;
    private TextView foodMoreTxt;
    private TextView sportMoreTxt;
    private boolean isFoodMoreOpen, isSportOpen;
    private boolean isBreakfastMoreOpen, isLunchMoreOpen, isDinnerMoreOpen, isOtherFoodMoreOpen;
    private ListView foodListView, sportListView;
    private SportAdapter sportAdapter;
    private TextView dateButton;
    private TextView tijianZhiBiao;
    private TextView jingqijilu;
    private TextView tuisongfangan;
    private TextView smrManage;
    TextView monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    private String date = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
    private int currentFoodId;
    private int currentDiaryId;
    private EditText diaryEdit;
    private Button saveButton;
    public String savedDiaryString;
    public String savedDiaryVoiceString;
    private ImageView addVoiceBtn;
    private SoundRecordArea soundRecordView;
    private ImageView quickReplyView;
    private TextView customerWeightSetting;
    int n;
    private int times;
    public TextView otherData;

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetCustomerSignsTask) {
            refreshSigns();
        } else if (task instanceof GetDietDataTask) {
            refreshDiet();
        } else if (task instanceof GetSportInfoTask) {
            refreshSport();
        } else if (task instanceof GetWeightHistoryTask) {
            // The weight refresh waits 300 ms on the main thread before it runs, and times counts
            // how many weight results have been drawn since the activity began.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    times++;
                    refreshWeight();
                }
            }, 300);
        } else if (task instanceof GetWeightPhaseTask) {
            // nothing to do for the weight phase result
        } else if (task instanceof GetDiaryReplyTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("保存成功");
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof GetGanYuTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("保存成功");
            } else {
                toast(task.getErrorMsg());
            }
        } else if (findUserTask != null && findUserTask.getTaskId() == task.getTaskId()) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                final ArrayList<User> userList = findUserTask.userList;
                if (userList != null && !userList.isEmpty()) {
                    if (userList.size() <= 1) {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("com.nu.extra.user", userList.get(0));
                        startActivity(intent);
                    }
                } else {
                    confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
                        @Override
                        public void ok() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void cancle() {
                        }
                    });
                    confirmDialog.setMessage("该账号不存在，请重新输入正确的账号。");
                    confirmDialog.setConfirm("确定");
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }
            }
        }else if(task instanceof GetMenstruationBasicDataTask){
            Intent intent = new Intent();
            // The settings screen opens only when days, cycle and last date are all stored; -1
            // marks an unset number. Otherwise the basic data screen opens so those values are
            // entered first.
            if(PreferenceHelper.getInt("prefs_menstruation_days") != -1 &&
                    PreferenceHelper.getInt("prefs_menstruation_cycle") != -1 &&
                    (!TextUtils.isEmpty(PreferenceHelper.getString("prefs_menstruation_last_date")))){
                intent.setClass(this, MenstruationSetActivity.class);
            }else {
                intent.setClass(this, MenstruationBasicDataSetActivity.class);
            }
            intent.putExtra("com.nu.extra.id",user.userId);
            startActivity(intent);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts outside the focused EditText hides the soft keyboard, then the event
        // is still passed on as usual so the touched view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point falls outside its
     * bounds in window coordinates. Points exactly on an edge count as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are open: a touch must be strictly inside left, right, top and bottom to
            // keep the keyboard shown.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one sent from addVoiceBtn, and 4 is the one sent from the call
        // dialog. Both codes are handled here and return early, so the base class only sees other
        // codes.
        if (requestCode == 2) { //录音权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                soundRecordView.setVisibility(View.VISIBLE);
                soundRecordView.setRecordListener(this);
            } else {
                toast("申请权限失败");
            }
            return;
        } else if (requestCode == 4) {  //拨打电话权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customer.tel));
                // The permission is checked again before ACTION_CALL, because starting that intent
                // without CALL_PHONE throws a SecurityException.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            } else {
                toast("申请权限失败");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        if (v == foodMoreBtn) {
            switch (currentFoodId) {
                case R.id.radioBreakfast:
                    isBreakfastMoreOpen = !isBreakfastMoreOpen;
                    break;
                case R.id.radioLunch:
                    isLunchMoreOpen = !isLunchMoreOpen;
                    break;
                case R.id.radioDinner:
                    isDinnerMoreOpen = !isDinnerMoreOpen;
                    break;
                case R.id.radioOtherFood:
                    isOtherFoodMoreOpen = !isOtherFoodMoreOpen;
                    break;
                default:
                    break;
            }
            computeIsMoreOpen();
            updateFoodMore();
            switchFoodData();
        } else if (v == addVoiceBtn) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)//判断是否有录音权限
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.RECORD_AUDIO}, 2);
            } else {
                soundRecordView.setVisibility(View.VISIBLE);
                soundRecordView.setRecordListener(this);
            }
        } else if (v == sportMoreBtn) {
            isSportOpen = !isSportOpen;
            updateSportMore();
            setListViewHeightBasedOnChildrenSport(sportAdapter);
        } else if (v == chatButton) {
            Intent intent = new Intent(this, ChatActivity.class);
            User user = DAOFactory.getInstance().getUserDAO().getUser(customer.userId);
            intent.putExtra("com.nu.extra.msgcategory", 1);
            intent.putExtra("com.nu.extra.user", user);
            intent.putExtra("com.nu.extra.sessionid", customer.userId);
            startActivity(intent);
        } else if (v == callButton) {
            String strMobile = customer.tel;
            // Only numbers of exactly 11 digits are accepted; the dialog shows them as 3-4-4
            // groups, for example 13812345678 shown as 138-1234-5678. A shorter number would make
            // the substring calls throw, which is why the length is checked first.
            if (strMobile.length() == 11) {
                confirmDialog = new ConfirmDialog(CustomerDetailActivity.this, new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        confirmDialog.dismiss();
                        if (ContextCompat.checkSelfPermission(CustomerDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CustomerDetailActivity.this, new String[]{
                                    android.Manifest.permission.CALL_PHONE}, 4);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setMessage(strMobile.substring(0, 3) + "-" + strMobile.substring(3, 7) + "-" + strMobile.substring(7, 11));
                confirmDialog.setConfirm("呼叫");
                confirmDialog.setCancle("取消");
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            } else {
                Toast.makeText(this, "号码有误！", Toast.LENGTH_LONG).show();
            }

        } else if (v == likeButton) {
            // The like state is flipped in the model and the icon before the request is sent, so
            // the screen changes at once whatever the server replies.
            if (customer.isLike) {
                customer.isLike = false;
                likeButton.setImageResource(R.drawable.btn_customer_like_disabled);
            } else {
                customer.isLike = true;
                likeButton.setImageResource(R.drawable.btn_customer_like);
            }
            sendHttpTask(new LikeCustomerTask(user));
        } else if (v == dateButton) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            String url = "https://api.health-service.example/weixinbzjz/assesshistory?userid=" + user.userId;
            url = CommonUtils.getAddedUrl(url);
            intent.putExtra("com.nu.extra.url", url);
            intent.putExtra("TITLE", "诊断中心");
            startActivity(intent);
        } else if (v == addRemindButton) {
            PreferenceHelper.putString("info_activity", "true");
            PreferenceHelper.putString("info_userid", user.userId + "");
            Intent intent = new Intent(this, RemindActivity.class);
            startActivity(intent);
        } else if (v == tijianZhiBiao) {
            Intent intent = new Intent();
            intent.setClass(this, TiJianZhiBiaoActivity.class);
            intent.putExtra("USERID", customer.userId);
            startActivity(intent);
        } else if (v == jingqijilu) {
            sendHttpTask(new GetMenstruationBasicDataTask(customer.userId));
        } else if (v == tuisongfangan) {
            Intent intent = new Intent(this, SelectPlanActivity.class);
            // Receivers are sent as a JSON-style array holding one id, for example userId 42
            // becomes "[42]".
            String receiverDaoIds = "[" + user.userId + "]";
            intent.putExtra("receivers_id", receiverDaoIds);
            startActivity(intent);
        } else if (v == smrManage) {
            Intent intent = new Intent();
            intent.setClass(this, SMRSetActivity.class);
            intent.putExtra("com.nu.extra.id", customer.userId);
            intent.putExtra("CANSELECT", false);
            startActivity(intent);
        } else if (v == monday) {
            // Walks back from the shown date by n-1 days to reach Monday of its week; n is the
            // position of the current date in that week, so Monday is n-1 days earlier. Each
            // weekday branch below subtracts one more, and Sunday ends up n-7 days away, which is
            // a negative count and so moves forward. The diary strings are cleared before getData
            // so the new day starts with no saved text or voice.
            date = DateUtils.getSpecifiedDayBefore(date, (n - 1));
            // Cleared so the diary text and voice saved for the previous day are not carried over
            // to the newly selected date.
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickMonday();
        } else if (v == tuesday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 2));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickTuesday();
        } else if (v == wednesday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 3));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickWednessday();
        } else if (v == thursday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 4));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickThursday();
        } else if (v == friday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 5));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickFriday();
        } else if (v == saturday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 6));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickSaturday();
        } else if (v == sunday) {
            date = DateUtils.getSpecifiedDayBefore(date, (n - 7));
            savedDiaryString = "";
            savedDiaryVoiceString = "";
            getData(date);
            clickSunday();
        } else if (v == saveButton) {
            // The save button only sends for the diary and intervention tabs; any other
            // currentDiaryId does nothing. Only the diary request carries the recorded voice list.
            switch (currentDiaryId) {
                case R.id.radioRiji:
                    sendHttpTask(new GetDiaryReplyTask(customer, date, diaryEdit.getText().toString(), getVoiceString(volArl)));
                    break;
                case R.id.radioGanyu:
                    sendHttpTask(new GetGanYuTask(customer, date, diaryEdit.getText().toString()));
                    break;
            }
        } else if (v == quickReplyView) {
            Intent intent = new Intent(this, CustomerQuickReplyActiviy.class);
            intent.putExtra("com.nu.extra.from.page", CustomerDetailActivity.class.getSimpleName());
            startActivityForResult(intent, 114);
        } else if (v == customerWeightSetting) {
            startActivity(new Intent(this, SetCustomerParamsActivity.class));
        } else if (v == otherData) {
            Intent intent = new Intent(this, NtMallActivity.class);
            String url = "https://api.health-service.example/signs/user_signs_ext";
            url = CommonUtils.getAddedUrl(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE", "其他指标");
            intent.putExtra("com.nu.extra.url", url);
            startActivity(intent);
        }
    }

    /**
     * Turns the recorded clips into a JSON array of {du, sz, url} objects, for example one 5 s
     * clip of 2048 bytes becomes [{"du":5,"sz":2048,"url":"..."}]. An empty list gives "", not
     * "[]", and a null list throws.
     */
    private String getVoiceString(ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl) {
        if (volArl.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < volArl.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("du", volArl.get(i).getDuration());
                    jsonObject.put("sz", volArl.get(i).getFileSize());
                    jsonObject.put("url", volArl.get(i).getFilePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }

            String str = jsonArray.toString();
            return str;
        }
        return "";
    }

    /**
     * Does the reverse of getVoiceString. An empty string gives an empty list. If any entry lacks
     * du, sz or url, parsing stops there and the entries read so far are returned.
     */
    private ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> getArrayListFromString(String arrayStr) {
        ArrayList<DietUploadWithPhotoAndVoiceActivity.VoiceUnit> volArl = new ArrayList<>();
        if (arrayStr.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(arrayStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DietUploadWithPhotoAndVoiceActivity.VoiceUnit vol = new DietUploadWithPhotoAndVoiceActivity.VoiceUnit();
                    vol.setDuration(jsonObject.getInt("du"));
                    vol.setFileSize(jsonObject.getLong("sz"));
                    vol.setFilePath(jsonObject.getString("url"));
                    volArl.add(vol);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return volArl;
    }


    private void updateFoodMore() {
        if (isFoodMoreOpen) {
            foodMoreImg.setImageResource(R.drawable.ic_more_up_arrow);
            foodMoreTxt.setVisibility(View.GONE);
        } else {
            foodMoreImg.setImageResource(R.drawable.ic_more_down_arrow);
            foodMoreTxt.setVisibility(View.VISIBLE);
        }
    }

    private void updateSportMore() {
        if (isSportOpen) {
            sportMoreImg.setImageResource(R.drawable.ic_more_up_arrow);
            sportMoreTxt.setVisibility(View.GONE);
        } else {
            sportMoreImg.setImageResource(R.drawable.ic_more_down_arrow);
            sportMoreTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the list height to the sum of every row plus the dividers between them, so the ListView
     * shows all rows at once inside the scrolling page. Example: 3 rows of 100 px with 2 px
     * dividers give 304. measure(0, 0) measures each row unbounded.
     */
    public void setListViewHeightBasedOnChildrenDiet(DietAdapter adapter) {
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, foodListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = foodListView.getLayoutParams();
        // With no rows this adds one negative divider, so the height comes out as minus the
        // divider height.
        params.height = totalHeight + (foodListView.getDividerHeight() * (adapter.getCount() - 1));
        foodListView.setLayoutParams(params);
    }

    /**
     * Same sizing as the diet list, applied to the sport list; it is called again each time the
     * sport section is opened or closed.
     */
    public void setListViewHeightBasedOnChildrenSport(SportAdapter adapter) {
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, sportListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = sportListView.getLayoutParams();
        params.height = totalHeight + (sportListView.getDividerHeight() * (adapter.getCount() - 1));
        sportListView.setLayoutParams(params);
    }

    /**
     * Counts whole days from d1 to d2, both yyyy-MM-dd; it is negative when d2 is earlier.
     * Example: 2020-01-01 to 2020-01-10 gives 9. If either date fails to parse the result is 0.
     */
    public static int daysBetween(String d1, String d2) throws org.apache.http.ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        long time1 = 0;
        long time2 = 0;
        long betweenDays;
        try {
            cal.setTime(dateFormat.parse(d1));
            time1 = cal.getTimeInMillis();
            cal.setTime(dateFormat.parse(d2));
            time2 = cal.getTimeInMillis();
            // Integer division drops part days, so a 23-hour gap across a daylight saving change
            // counts as 0 days.
            betweenDays = (time2 - time1) / (1000 * 3600 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
            betweenDays = 0;
        }
        return StringParser.toInt(String.valueOf(betweenDays));
    }
}
