/*
 * Runs the sign-in screen: an account field with either an SMS code or a password, plus QQ and
 * WeChat sign-in. The button handlers check the form and pass this activity to LoginHelper or
 * LoginPwdHelper. Every server reply comes back through update, which picks a branch by the task's
 * class and opens the next screen. WeChat runs as a wx_auth broadcast, then an access-token task,
 * a user-info task and ThirdLoginTask(2). QQ runs as a login callback, a user-info callback and
 * ThirdLoginTask(1). The fields pd, pCode and codeLogin carry state between these asynchronous
 * steps.
 */
package com.melnetor.swm.account.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.http.CheckPromoCodeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.LoginTask;
import com.melnetor.swm.http.RegistTask;
import com.melnetor.swm.http.SWMGetSMSCodeTask;
import com.melnetor.swm.http.SWMLoginTask;
import com.melnetor.swm.http.ThirdLoginTask;
import com.melnetor.swm.model.User;
import com.melnetor.swm.wxapi.GetWxAccessTokenTask;
import com.melnetor.swm.wxapi.GetWxUserinfoTask;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText mAccount;
	private EditText mPassword;
	private Button mLogin;
	private ImageButton wxLoginBtn;

	private TextView mRegist;
	private CheckBox agreeCheck;
	private TextView agreeText;

	private Dialog pd;

	private Tencent mTencent;
	private QQAuth mQQAuth;
	private MyReceiver receiver;
	private IWXAPI wxApi;

	private String fromPage;

	/**
	 * Filled from CommonUtils.getSelfInfo when the activity object is constructed, before onCreate
	 * runs.
	 */
	public User user;
	/**
	 * Read from the "type" intent extra. Besides picking the header title, it is passed to the
	 * SMS-code task and to both login helpers.
	 */
	private String type;

	private RadioGroup loginGroup;
	private ImageView delPromoCode;
	private TextView promoCode;
	private LinearLayout promoZone;
	private TextView promoHint;
	/**
	 * Promo code typed into the dialog. It is stored when OK is tapped, before the server check
	 * answers, cleared by the delete icon, and returned by getPromoCode.
	 */
	private String pCode = "";
	private TextView getCodeTxt;
	/**
	 * Set only when a code login starts. update handles an SWMLoginTask only while this is true
	 * and then clears it, so other SWMLoginTask results fall through here.
	 */
	private boolean codeLogin;
	AlertDialog alertDialog;
	/**
	 * Static, so the values from the last successful ThirdLoginTask are visible beyond this
	 * activity instance.
	 */
	public static int height;
	public static float weight;
	public LoginActivity() {
		user = CommonUtils.getSelfInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		initApi();
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		setContentView(R.layout.activity_login);
		mRegist = (TextView) findViewById(R.id.registBtn);
		// The register link is hidden here and in both title branches below, so it never shows on
		// this screen.
		mRegist.setVisibility(View.GONE);
		Intent intent = getIntent();
		if(intent!=null){
			type = intent.getStringExtra("type");
			if(type!=null){
				if(type.equals("1")){
					setHeaderTitle("用户登录");
					mRegist.setVisibility(View.GONE);
				}else{
					setHeaderTitle("登录");
					mRegist.setVisibility(View.GONE);
				}
			}

		}
		agreeCheck = (CheckBox)findViewById(R.id.check);
		// Starts unchecked, so both login paths refuse to proceed until the user ticks the
		// agreement.
		agreeCheck.setChecked(false);
		agreeText = (TextView)findViewById(R.id.agree_text);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		// Span offsets index into this string. Characters 8 to 11 are the first agreement name and
		// 15 to 18 are the second, which gives the end-exclusive ranges 8–12 and 15–19 used below.
		spannableStringBuilder.append("我已阅读并同意 隐私协议 和 用户协议");
		spannableStringBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "用户协议");
				intent.putExtra("com.nu.extra.url", "https://api.service.example/tool/vip#tip2&source=2");
				startActivity(intent);
			}
		},15,19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "隐私协议");
				intent.putExtra("com.nu.extra.url", "https://api.service.example/tool/privacy&source=2");
				startActivity(intent);
			}
		}, 8, 12, 33);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#03A0E1")),15,19,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#03A0E1")),8,12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod, the ClickableSpan onClick handlers would not receive taps.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		agreeText.setText(spannableStringBuilder);
		getCodeTxt = (TextView)this.findViewById(R.id.getVcodeTxt);
		getCodeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the length is checked. "1380000000" (10 characters) gets the error toast,
				// while any 11 characters are sent.
				if(mAccount.getText().toString().length()==11){
					SWMGetSMSCodeTask codeTask = new SWMGetSMSCodeTask(type,mAccount.getText().toString());
					sendHttpTask(codeTask);
				}else{
					toast("请检查您输入的手机号码是否有误");
				}
			}
		});
		loginGroup = (RadioGroup)this.findViewById(R.id.radiogroup);
		loginGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// radio1 means SMS-code mode and radio2 means password mode. Both modes share
				// mPassword; only its hint and the get-code link change.
				if(i==R.id.radio1){

					mPassword.setHint("请输入验证码");
					getCodeTxt.setVisibility(View.VISIBLE);
				}
				else if(i==R.id.radio2){

					mPassword.setHint("请输入密码");
					getCodeTxt.setVisibility(View.GONE);
				}
			}
		});
		promoZone = (LinearLayout)this.findViewById(R.id.promocodezone);
		// INVISIBLE rather than GONE keeps the promo area's space in the layout when it is hidden.
		promoZone.setVisibility(View.INVISIBLE);
		promoCode = (TextView)this.findViewById(R.id.promocode);
		delPromoCode = (ImageView)this.findViewById(R.id.delpromocode);
		delPromoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pCode = "";
				promoZone.setVisibility(View.INVISIBLE);
			}
		});



		mAccount = (EditText) this.findViewById(R.id.account);
		mPassword = (EditText) this.findViewById(R.id.password);
		mLogin = (Button) this.findViewById(R.id.btnLogin);
		wxLoginBtn = (ImageButton) this.findViewById(R.id.weixin_login);

		// One watcher serves both fields, so any edit re-runs validation.
		TextChangeListener mTextChangeListener = new TextChangeListener();

		mAccount.addTextChangedListener(mTextChangeListener);
		mPassword.addTextChangedListener(mTextChangeListener);

		mAccount.clearFocus();
		String string = PreferenceHelper
				.getString("account");
		String pasString = PreferenceHelper
				.getString("password");

		// Both values saved: fill both and show no keyboard. Only the account saved: focus the
		// password field. Nothing saved: focus the account field. In both keyboard cases showInput
		// targets mPassword.
		if (!TextUtils.isEmpty(string)) {
			mAccount.setText(string);
			if (!TextUtils.isEmpty(pasString)) {
				mPassword.setText(pasString);
			} else {
				mPassword.requestFocus();
				showInput();
			}
		} else {
			mAccount.requestFocus();
			showInput();
		}

		mAccount.setSelection(mAccount.getText().length());

		// The watchers already fire on the setText calls above. This explicit call also covers the
		// case where nothing was prefilled, leaving the button disabled.
		validation();

		// Forces the password-mode look at start, whatever the layout's radio group shows as
		// checked.
		mPassword.setHint("请输入密码");
		getCodeTxt.setVisibility(View.GONE);
		String wxAuthCode = PreferenceHelper.getString("com.veltefen.wx.open.id");
		// A stored WeChat open id skips the WeChat authorization and goes straight to
		// ThirdLoginTask(2).
		if (!TextUtils.isEmpty(wxAuthCode)) {
			sendHttpTask(new ThirdLoginTask(2));
		}
		hideLeftBtn();
	}

	private void showInput() {
		// The Handler is created on the main thread in onCreate. The keyboard request runs one
		// second later on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.showSoftInput(LoginActivity.this,
						mPassword);
			}
		}, 1000);
	}

	private void initApi() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Login is enabled only when both fields are non-empty; whitespace counts as content.
	 */
	private void validation() {
		boolean isValidName = !TextUtils.isEmpty(mAccount.getText().toString());
		boolean isValidPassword = !TextUtils.isEmpty(mPassword.getText().toString());

		if (isValidName && isValidPassword) {
			mLogin.setEnabled(true);
		} else {
			mLogin.setEnabled(false);
		}
	}

	public String getAccount() {
		return mAccount.getText().toString();
	}

	public String getPassword() {
		return mPassword.getText().toString();
	}

	public String getPromoCode(){
		return pCode;
	}

	//登陆按钮
	public void login(View view) {
		if (loginGroup.getCheckedRadioButtonId()==R.id.radio1){
			String account = mAccount.getText().toString();
			String password = mPassword.getText().toString();

			if (TextUtils.isEmpty(account)) {
				toastL("请输入账号");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				toastL("请输入验证码");
				return;
			}
			if (!agreeCheck.isChecked()){
				toastL("请同意并勾选相关协议");
				return;
			}
			showPd("正在登录");
			PreferenceHelper.putString("code_or_pwd", "code");
			// Must be set before the helper runs so that update accepts the resulting
			// SWMLoginTask.
			codeLogin = true;
			LoginHelper.instance().login(type,LoginActivity.this, null);
		}else if(loginGroup.getCheckedRadioButtonId()==R.id.radio2){
			String account = mAccount.getText().toString();
			String password = mPassword.getText().toString();

			if (TextUtils.isEmpty(account)) {
				toastL("请输入账号");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				toastL("请输入密码");
				return;
			}
			if (!agreeCheck.isChecked()){
				toastL("请同意并勾选相关协议");
				return;
			}
			showPd("正在登录");
			PreferenceHelper.putString("code_or_pwd", "pwd");
			LoginPwdHelper.instance().login(type,LoginActivity.this, null);
		}
	}

	// 忘记密码
	public void toForgetPwd(View view) {
		startActivity(new Intent(this, ForgotPwdActivity.class));
	}

	public void toAddGongYiNum(View view) {
		// The dialog's content is replaced after show(), so its views are looked up through the
		// window rather than the activity.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_add_gong_yi_num);
		final TextView okBtn = (TextView) window.findViewById(R.id.OK);
		promoHint = (TextView)window.findViewById(R.id.hint);
		TextView cancelBtn = (TextView) window.findViewById(R.id.cancel);
		final EditText editText = (EditText) window.findViewById(R.id.editText);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The OK button becomes clickable as soon as the field holds any text.
				if (editable.length() > 0) {
					okBtn.setClickable(true);
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pCode = editText.getText().toString();
				// The answer arrives in update's CheckPromoCodeTask branch. An existing code
				// closes the dialog and shows pCode; otherwise the hint appears and shakes.
				sendHttpTask(new CheckPromoCodeTask(editText.getText().toString()));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// Focus and the keyboard are requested 200 ms later, after the dialog has been shown.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (editText != null) {
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) editText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editText, 0);
				}
			}
		}, 200);

	}

	// 注册步骤1
	public void toRegist(View view) {
		startActivity(new Intent(this, RegistDocStep1Activity.class));
	}

	//qq登陆
	public void qqLogin(View view) {
		// Logging out first makes each tap start a fresh QQ authorization. Its callback reaches
		// QqListener via onActivityResult.
		mTencent.logout(this);
		mTencent.login(this, "all", new QqListener(QqListener.TYPE_LOGIN));
	}

	// 微信登陆
	public void wxLogin(View view) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		}
		if (!wxApi.isWXAppInstalled()) {
			toastL("尚未安装微信客户端");
			return;
		}

		final SendAuth.Req req = new SendAuth.Req();
		// The result is expected back as a "wx_auth" broadcast, which MyReceiver passes to
		// handleWXLogin.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		wxApi.sendReq(req);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	/**
	 * Registered in onCreate and removed in onDestroy. The null checks keep it from being
	 * registered or unregistered twice.
	 */
	private void registerReceiver() {
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("wx_auth");
			registerReceiver(receiver, intentFilter);
		}
	}

	private void unRegisterReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			WLog.debug("onReceive action:" + intent.getAction());
			if (intent.getAction().equals("wx_auth")) {
				cancelPd();
				handleWXLogin(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 800 only logs the result extras. 206 replays the form login when loginType is 0 (or
		// absent) and the WeChat login otherwise. Any other code goes to the Tencent SDK so that
		// QQ callbacks fire.
		if (requestCode == 800) {
			WLog.debug("onActivityResult");
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				Set<String> keys = b.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					WLog.debug("key:" + key);
				}
			}
		}
		else if(requestCode==206) {
			if (data == null) {
				return;
			}
			int type = data.getIntExtra("loginType", 0);
			if (type == 0) {
				login(mLogin);
			} else {
				wxLogin(wxLoginBtn);
			}
		}
		else {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void handleWXLogin(Intent intent) {
		// A missing extra defaults to -3, so only an explicit 0 continues. Other codes just end,
		// since the receiver has already dismissed the progress dialog.
		int errCode = intent.getIntExtra("errCode", -3);
		WLog.debug("errCode:" + errCode);
		if (errCode == 0) {
			pd = CommonUtils.createProgressDialog(this, "正在登录...");
			pd.show();

			sendHttpTask(new GetWxAccessTokenTask());
		}
	}



	private void handleQQLogin(JSONObject respJson) {
		pd = CommonUtils.createProgressDialog(this, "正在登录...");
		pd.show();
		PreferenceHelper.putString("qq.openid",
				respJson.optString("openid"));

		// Needs the QQ token from the login step. Its result comes back to QqListener as
		// TYPE_USER_INFO.
		UserInfo info = new UserInfo(this, mQQAuth.getQQToken());
		info.getUserInfo(new QqListener(QqListener.TYPE_USER_INFO));
	}

	private void handleGetQqUserInfo(JSONObject respJson) {
		String nickname = respJson.optString("nickname");

		// Only the exact string "男" gives 1. Any other value, including a missing gender (""),
		// gives 2.
		int sex = respJson.optString("gender", "").equals("男") ? 1 : 2;
		PreferenceHelper.putString("qq.nickname",
				nickname);
		PreferenceHelper.putInt("qq.sex",
				sex);

		// 1 is the QQ path; the WeChat path sends ThirdLoginTask(2).
		sendHttpTask(new ThirdLoginTask(1));
	}

	/**
	 * One class handles both QQ callbacks, with the constructor argument picking the handler.
	 * Cancel and error only close the progress dialog.
	 */
	private class QqListener implements IUiListener {
		static final int TYPE_LOGIN = 1;
		static final int TYPE_USER_INFO = 2;

		private int type = TYPE_LOGIN;

		public QqListener(int type) {
			this.type = type;
		}

		@Override
		public void onComplete(Object response) {
			WLog.debug(response.toString());
			JSONObject json = (JSONObject) response;

			if (type == TYPE_LOGIN) {
				handleQQLogin(json);
			} else if (type == TYPE_USER_INFO) {
				handleGetQqUserInfo(json);
			}
		}

		@Override
		public void onCancel() {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		}

		@Override
		public void onError(UiError error) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetWxAccessTokenTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sendHttpTask(new GetWxUserinfoTask());
			} else if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		} else if (task instanceof GetWxUserinfoTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sendHttpTask(new ThirdLoginTask(2));
			} else if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		} else if (task instanceof ThirdLoginTask) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				ThirdLoginTask mTask = (ThirdLoginTask) task;
				height = mTask.height;
				weight = mTask.weight;
				mTask.user.height = height;
				mTask.user.weight = weight;
				// setPWD "1" leads to a profile check; any other value opens
				// SetThirdLoginPWDActivity. The profile is complete only with non-null realName
				// and birthday and positive weight and height. For example, height 170 with weight
				// 0 goes to SetUserDataActivity.
				if(mTask.setPWD.equals("1")){
					if(mTask.user.realName!=null && mTask.user.birthday!=null&&weight>0&&height>0){
						Intent i = new Intent(LoginActivity.this, MainTabActivity.class);
						startActivity(i);
					}else{
						Intent intent = new Intent(LoginActivity.this, SetUserDataActivity.class);
						intent.putExtra("RegistSign", "Platform");
						intent.putExtra("com.nu.extra.from.page", LoginActivity.class.getSimpleName());
						Bundle bundle = new Bundle();

						bundle.putSerializable("user", mTask.user);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, SetThirdLoginPWDActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mTask.user);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// The activity finishes on every successful third-party login, whichever screen
				// comes next.
				finish();

			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof LoginTask) {
			LoginTask lTask = (LoginTask) task;
			cancelPd();

			// Success needs both an OK transport result and a zero server code. On failure the
			// button is re-enabled so the user can retry.
			if (task.getResultCode() == HttpTask.ResultCode.OK
					&& lTask.getCode() == 0) {
				Intent intent = new Intent(this, MainTabActivity.class);
				PreferenceHelper.putString("password",
						mPassword.getText().toString());
				intent.putExtra("com.nu.extra.from.page", LoginActivity.class.getSimpleName());
				startActivity(intent);
				finish();
			} else {
				mLogin.setEnabled(true);
				toast(task.getErrorMsg());
			}
		} else if(task instanceof SWMLoginTask && codeLogin){
			SWMLoginTask lTask = (SWMLoginTask) task;
			codeLogin = false;
			cancelPd();

			if (task.getResultCode() == HttpTask.ResultCode.OK
					&& lTask.getCode() == 0) {
				Intent intent = new Intent(this, MainTabActivity.class);
				// After a code login the entered code is saved under "code", not "password".
				PreferenceHelper.putString("code",
						mPassword.getText().toString());
				intent.putExtra("com.nu.extra.from.page", LoginActivity.class.getSimpleName());
				startActivity(intent);
				finish();
			} else {
				mLogin.setEnabled(true);
				toast(task.getErrorMsg());
			}
		} else if (task instanceof RegistTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			}
		} else if(task instanceof CheckPromoCodeTask){
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				boolean isExist = ((CheckPromoCodeTask) task).isExist;
				if (isExist) {
					alertDialog.dismiss();
					promoZone.setVisibility(View.VISIBLE);
					promoCode.setText(pCode);
				} else {
					promoHint.setVisibility(View.VISIBLE);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					promoHint.startAnimation(shake);
				}
			}
		}
		else if(task instanceof SWMGetSMSCodeTask){
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("请求成功，请等待验证码");
			}else{
				toast(task.getErrorMsg());
			}
		}
	}

	/**
	 * Only afterTextChanged does work: it re-runs validation for either field.
	 */
	protected class TextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			validation();
		}
	}

}
