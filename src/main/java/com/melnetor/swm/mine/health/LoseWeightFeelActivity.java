/*
 * Lets the user record a diet diary entry's feeling text and two ratings: fullness, coded 0–4, and
 * ease, coded 0–2. The activity is prefilled from intent extras and the entry is submitted with
 * SetLoseWeightFeelTask. onCreate copies the extras into fields and init turns the codes into
 * label text. Each picker dialog in onClick updates a label and its code together. The header's
 * right button checks that something was filled before getData sends the fields, and update closes
 * the screen when the submit task comes back.
 */
package com.melnetor.swm.mine.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetLoseWeightFeelTask;

/**
 * 我的减肥圈 减肥日记 输入 饱腹感和轻松程度
 * 
 * 
 */
public class LoseWeightFeelActivity extends BaseActivity implements
		View.OnClickListener {
	// 日记日期
	private String day;
	// 减肥感受
	private String feel;

	// 饱腹感 轻松程度 标签
	private TextView textviewUp, textviewDown;
	// 饱腹感和轻松程度控件
	private RelativeLayout layoutUp, layoutDown;
	// 减肥感受
	private EditText loseWeightFeel;
	// 饱腹感
	private int upInt = -1;
	// 轻松程度
	private int downInt = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lose_weight_feel);
		setHeaderTitle("减重感受");
		Intent intent = getIntent();
		day = intent.getStringExtra("DAY");
		feel = intent.getStringExtra("feel");
		// A missing extra gives -1, which init shows as "未填写" and getData sends as "-1".
		upInt = intent.getIntExtra("baofugan", -1);
		downInt = intent.getIntExtra("qingsongchengdu", -1);
		init();

	}

	/**
	 * 初始化 控件 设置
	 */
	private void init() {
		loseWeightFeel = (EditText) findViewById(R.id.lose_weight_feel_edittext);
		layoutUp = (RelativeLayout) findViewById(R.id.lose_weight_feel_layout1);
		layoutUp.setOnClickListener(this);
		layoutDown = (RelativeLayout) findViewById(R.id.lose_weight_feel_layout2);
		layoutDown.setOnClickListener(this);
		textviewUp = (TextView) findViewById(R.id.lose_weight_feel_text1);
		textviewDown = (TextView) findViewById(R.id.lose_weight_feel_text2);
		setRightBtnTxt("提交");
		if (feel != null) {
			loseWeightFeel.setText(feel);
		}
		// Only codes 0–4 have a label; any other code except -1 leaves the label's text as it is.
		if (upInt != -1) {
			switch (upInt) {
			case 0:
				textviewUp.setText("很饱");
				break;
			case 1:
				textviewUp.setText("比较饱");
				break;
			case 2:
				textviewUp.setText("正好");
				break;
			case 3:
				textviewUp.setText("比较饿");
				break;
			case 4:
				textviewUp.setText("很饿");
				break;
			}
		} else {
			textviewUp.setText("未填写");
		}
		// Ease has only three codes, 0–2, so its picker list has three entries.
		if (downInt != -1) {
			switch (downInt) {
			case 0:
				textviewDown.setText("非常轻松");
				break;
			case 1:
				textviewDown.setText("一般");
				break;
			case 2:
				textviewDown.setText("不轻松");
				break;

			}
		} else {
			textviewDown.setText("未填写");
		}

	}

	/**
	 * 发起请求 提交数据
	 */
	private void getData() {
		showPd("加载中");
		// Each code is sent as a string, so a rating that was never chosen goes out as "-1" next
		// to whatever was set.
		sendHttpTask(new SetLoseWeightFeelTask(day, String.valueOf(upInt),
				String.valueOf(downInt), loseWeightFeel.getText().toString()));
	}

	/**
	 * 去掉精度条 取消进度条
	 */
	private void dismissPd() {
		cancelPd();
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SetLoseWeightFeelTask) {
			// The activity closes for any returning SetLoseWeightFeelTask, whatever its result
			// code.
			dismissPd();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==layoutUp){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择饱腹感");

			// 指定下拉列表的显示数据
			final String[] selects = {"很饱", "比较饱", "正好", "比较饿","很饿"};
			// 设置一个下拉的列表选择项
			builder.setItems(selects, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						textviewUp.setText(selects[0]);
						break;
					case 1:
						textviewUp.setText(selects[1]);
						break;
					case 2:
						textviewUp.setText(selects[2]);
						break;
					case 3:
						textviewUp.setText(selects[3]);
						break;
					case 4:
						textviewUp.setText(selects[4]);
						break;
					}
					// The list index is stored as the code, so the order of selects must match
					// init's switch. For example, picking "正好" (index 2) stores 2, which init maps
					// back to "正好".
					upInt = which;

				}
			});
			builder.show();
		}else if(v==layoutDown){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择轻松程度");

			// 指定下拉列表的显示数据
			final String[] selects = {"非常轻松", "一般", "不轻松" };
			// 设置一个下拉的列表选择项
			builder.setItems(selects, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						textviewDown.setText(selects[0]);
						break;
					case 1:
						textviewDown.setText(selects[1]);
						break;
					case 2:
						textviewDown.setText(selects[2]);
						break;
					}
					// As with fullness, the index becomes the ease code, so this array's order
					// must match init's labels.
					downInt = which;

				}
			});
			builder.show();
		}
	}

	@Override
	public void rightTxtBtnClick(View v) {
		// The check looks at label text, not at upInt or downInt, so a label still reading "未填写"
		// counts as empty. If only ease is chosen, the request still goes out with the fullness
		// code "-1".
		if(loseWeightFeel.getText().toString().equals("")&&textviewUp.getText().toString().equals("未填写")&&textviewDown.getText().toString().equals("未填写")){
			Toast.makeText(getApplicationContext(), "请至少填充一项数据", Toast.LENGTH_LONG).show();
		}else{
			getData();	
		}
	}
}
