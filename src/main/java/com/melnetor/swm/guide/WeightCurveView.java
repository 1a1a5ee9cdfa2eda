/*
 * Draws a weight trend for the latest body records as points joined by a line over six vertical
 * guide lines. A tip shows the selected record's weight and date, and a panel shows profile and
 * per-record figures. setData trims the input and picks a selection, initData scales weights into
 * point positions, and updateLayout then fills the text views. dispatchDraw paints guides, curve
 * and points over the inflated layout. mLinePos gives the x of each slot and is shared by points,
 * tip and date label, and a touch near a point selects it.
 */
package com.melnetor.swm.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.mine.health.WeightChartActivity;
import com.melnetor.swm.model.BodyRecord;
import com.melnetor.swm.model.User;
import com.daltenex.widgets.chartEngine.model.Point;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WeightCurveView extends LinearLayout {

    private Paint mPaint;
    /**
     * X in pixels of the six guide lines: 25dp, then each 42dp further right (25, 67, 109, 151,
     * 193, 235 dp). Slot i in mDatas, mPos and mSelected maps to entry i.
     */
    private int[] mLinePos = new int[6];
    /**
     * Axis bounds after widening and rounding, set by initData and read by calcPos.
     */
    private float mMax;
    private float mMin;
    private float mMid;
    private ArrayList<BodyRecord> mDatas = new ArrayList<BodyRecord>();
    /**
     * Screen position of each record in mDatas, at the same index.
     */
    private ArrayList<Point> mPos = new ArrayList<Point>();
    /**
     * Index of the selected slot, or -1 for none.
     */
    private int mSelected = -1;
    /**
     * Position of the record at index 0 when seven were given, drawn at x 0 so the curve enters
     * from the left edge; null otherwise.
     */
    private Point mStart;

    public WeightCurveView(Context context) {
        super(context);
        init(context);
    }

    public WeightCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setData(ArrayList<BodyRecord> datas) {
        mDatas.clear();
        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
            // Only the last seven records are kept, e.g. ten given drops the first three.
            while (mDatas.size() > 7) {
                mDatas.remove(0);
            }
        }
        // A selection kept from earlier data stays if it is still in range; otherwise the last
        // record is picked.
        if (mSelected < 0 || mSelected >= mDatas.size()) {
            mSelected = mDatas.size() - 1;
        }
        // Capped at 5 because initData turns seven records into six slots by dropping index 0.
        // E.g. seven records give 6, capped to 5, which is the same last record after the shift.
        if (mSelected > 5) {
            mSelected = 5;
        }
        // initData must run first: it shortens mDatas and fills mPos, which updateLayout and the
        // drawing code index.
        initData();
        updateLayout();
        if (mDatas.size() == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mWeight.setText("————");
            mIntakeCalurie.setText("————");
            mConsumeCalurie.setText("————");
        } else {
            mNoData.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Top y of the guide lines (80dp); mVLineH is their height (85dp), and points are placed
     * inside this band.
     */
    private int yOffset;
    private int mVLineH;

    LinearGradient[] mLineShaders = new LinearGradient[6];

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_weight_curve, this, true);

        mTextMin = (TextView) findViewById(R.id.textMin);
        mTextMid = (TextView) findViewById(R.id.textMid);
        mTextMax = (TextView) findViewById(R.id.textMax);
        mTip = findViewById(R.id.tip);
        mDate = (TextView) findViewById(R.id.date);
        mTipText = (TextView) findViewById(R.id.tipText);
        mNoData = findViewById(R.id.noDataTip);
        mNoData.setVisibility(View.INVISIBLE);

        mName = (TextView) findViewById(R.id.name);
        mSex = (TextView) findViewById(R.id.sex);
        mAge = (TextView) findViewById(R.id.age);
        mBMI = (TextView) findViewById(R.id.bmi);
        mHeight = (TextView) findViewById(R.id.height);
        mWeight = (TextView) findViewById(R.id.weight);
        mIntakeCalurie = (TextView) findViewById(R.id.intake);
        mConsumeCalurie = (TextView) findViewById(R.id.consume);

        Button button = (Button) findViewById(R.id.detail);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeightChartActivity.class);
                User self = CommonUtils.getSelfInfo();
                if (self != null) {
                    intent.putExtra("USERID", self.userId);
                }
                context.startActivity(intent);
            }
        });

        User info = CommonUtils.getSelfInfo();
        if (info != null) {
            if (info.height > 0) {
                mHeight.setText(info.height + "cm");
            } else {
                mHeight.setText("——");
            }
            mName.setText(info.getDisplayName());
            mSex.setText(info.getSexName());
            // Age is whole 365-day years since the birthday, truncated. A missing or unparsable
            // birthday throws here, is swallowed, and leaves the age text as the layout set it.
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                long birthday = fmt.parse(info.birthday).getTime();
                long now = System.currentTimeMillis();
                long age = (now - birthday) / 1000 / 60 / 60 / 24 / 365;
                mAge.setText(String.format("%d岁", age));
            } catch (Exception e) {
            }
        }

        yOffset = CommonUtils.dip2px(context, 80);
        mVLineH = CommonUtils.dip2px(context, 85);
        mLinePos[0] = CommonUtils.dip2px(context, 25);
        for (int i = 1; i < 6; i++) {
            mLinePos[i] = mLinePos[i - 1] + CommonUtils.dip2px(context, 42);
        }
        for (int i = 0; i < 6; i++) {
            int y = yOffset;
            int h = mVLineH;
            // Each gradient spans exactly its line, from yOffset to yOffset + mVLineH, with stops
            // at quarter points.
            mLineShaders[i] = new LinearGradient(mLinePos[i], y, mLinePos[i], y + h,
                    new int[] { 0xffffff, 0x80ffffff, 0xaaffffff, 0x80ffffff, 0xffffff },
                    new float[] { 0.0f, 0.25f, 0.5f, 0.75f, 1.0f },
                    Shader.TileMode.CLAMP);
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down action is checked, and returning false leaves the event to other
                // handling such as the detail button.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkTouch(event.getX(), event.getY());
                }
                return false;
            }
        });
    }

    TextView mTextMin;
    TextView mTextMid;
    TextView mTextMax;
    TextView mDate;
    TextView mTipText;
    View mTip;
    View mNoData;

    TextView mName;
    TextView mSex;
    TextView mAge;
    TextView mBMI;
    TextView mHeight;
    TextView mWeight;
    TextView mIntakeCalurie;
    TextView mConsumeCalurie;

    // 查找触摸位置附近的点并选中.
    private void checkTouch(float x, float y) {
        int size = mPos.size();
        for (int i = 0; i < size; i++) {
            Point pos = mPos.get(i);
            float cx = pos.getX();
            float cy = pos.getY();
            float dx = x - cx;
            float dy = y - cy;
            double dis = Math.sqrt(dx * dx + dy * dy);
            // The hit radius is 40 pixels; the first point within it, in slot order, wins.
            if (dis < 40) {
                setSelected(i);
                return;
            }
        }
    }

    // 选中指定的点并刷新.
    private void setSelected(int index) {
        mSelected = index;
        updateLayout();
        invalidate();
    }

    public void updateLayout() {
        // Out of range covers -1 and an emptied list: tip and date are hidden, and the panel keeps
        // its previous text.
        if (mSelected < 0 || mSelected >= mDatas.size()) {
            mTip.setVisibility(View.INVISIBLE);
            mDate.setVisibility(View.INVISIBLE);
            return;
        }
        mTip.setVisibility(View.VISIBLE);
        mDate.setVisibility(View.VISIBLE);

        BodyRecord data = mDatas.get(mSelected);
        if (data == null) {
            return;
        }

        // The tip and the date must sit in a RelativeLayout, or this cast throws. Subtracting half
        // the fixed width centres each one on the selected guide line.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTip.getLayoutParams();
        if (lp != null) {
            lp.leftMargin = mLinePos[mSelected] - lp.width / 2;
            mTip.setLayoutParams(lp);
        }
        mTipText.setText(String.format("%.1f", data.weight));
        lp = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
        if (lp != null) {
            lp.leftMargin = mLinePos[mSelected] - lp.width / 2;
            mDate.setLayoutParams(lp);
        }
        if (data.date == null) {
            mDate.setText("??/??");
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("MM/dd", Locale.getDefault());
            mDate.setText(fmt.format(data.date));
        }

        mWeight.setText(String.format("%.1fkg", data.weight));
        if (data.inCalory > 0) {
            mIntakeCalurie.setText(String.format("%d卡", data.inCalory));
        } else {
            mIntakeCalurie.setText("————");
        }
        if (data.outCalory > 0) {
            mConsumeCalurie.setText(String.format("%d卡", data.outCalory));
        } else {
            mConsumeCalurie.setText("————");
        }
        User info = CommonUtils.getSelfInfo();
        if (info != null && info.height > 0) {
            // Height is in centimetres, so height squared over 10000 is square metres. E.g. 70kg
            // at 175cm gives 70 / 3.0625, shown as BMI:22.9.
            float bmi = data.weight / (info.height * info.height / 10000.0f);
            mBMI.setText(String.format("BMI:%.1f", bmi));
        } else {
            mBMI.setText("BMI:——");
        }
    }

    private void initData() {
        int size = mDatas.size();
        if (size == 0) {
            return;
        }
        // These starting bounds assume every weight lies between 0 and 500.
        mMax = 0;
        mMin = 500;
        for (int i = 0; i < size; i++) {
            BodyRecord data = mDatas.get(i);
            if (data.weight > mMax) {
                mMax = data.weight;
            }
            if (data.weight < mMin) {
                mMin = data.weight;
            }
        }
        // The midpoint comes from the raw range, before widening or rounding, so it is not always
        // centred between the printed bounds.
        mMid = (mMin + mMax) / 2.0f;
        // A range under 1 is widened by 2 each way. E.g. 60.2 and 60.6 give mid 60.4 and bounds
        // 58.2 and 62.6, rounded out to 58 and 63, so the labels read 58, 60 and 63. This also
        // keeps mMax - mMin at 1 or more, so calcPos never divides by zero.
        if (mMax - mMin < 1) {
            mMin = (mMin - 2);
            mMax = (mMax + 2);
        }
        mMin = (int) mMin;
        if (mMax > (int) mMax) {
            mMax = (int) mMax + 1;
        }
        mTextMin.setText(String.format("%d", (int) mMin));
        mTextMid.setText(String.format("%d", (int) mMid));
        mTextMax.setText(String.format("%d", (int) mMax));

        mPos.clear();
        // With seven records the first becomes mStart at x 0 and is removed, so mDatas, mPos and
        // mLinePos line up with six entries.
        if (size == 7) {
            mStart = calcPos(mDatas.get(0), 0);
            mDatas.remove(0);
            size = 6;
        } else {
            mStart = null;
        }
        for (int i = 0; i < size; i++) {
            Point pos = calcPos(mDatas.get(i), mLinePos[i]);
            mPos.add(pos);
        }
    }

    private Point calcPos(BodyRecord data, float x) {
        Point point = new Point();
        point.setX(x);
        float deep = 0.8f;
        // Weight is normalised against half the range around mMid, and deep scales that to 80% of
        // the band's half height, so heavier weights get a smaller y and sit higher. E.g. with mid
        // 60.4 and bounds 58 and 63, a weight of 60.6 gives -0.08, a little above the band centre.
        float y = (mMid - data.weight) / ((mMax - mMin) / 2.0f);
        point.setY(yOffset + mVLineH / 2.0f + mVLineH / 2.0f * y * deep);
        return point;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Calling super first draws the inflated children, so the guides, curve and points paint
        // over them, in that order.
        super.dispatchDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawVLines(canvas, width, height);
        drawCurveLines(canvas, width, height);
        drawPoints(canvas, width, height);
    }

    // 画6根白色渐变的竖线.
    private void drawVLines(Canvas canvas, int width, int height) {
        mPaint.setColor(0xffeaeaea);
        mPaint.setStrokeWidth(1.0f);
        for (int i = 0; i < 6; i++) {
            mPaint.setShader(mLineShaders[i]);
            canvas.drawLine(mLinePos[i], yOffset, mLinePos[i], yOffset + mVLineH, mPaint);
        }
    }

    // 在6根竖线基础上，画上白色的曲线.
    private void drawCurveLines(Canvas canvas, int width, int height) {
        mPaint.setShader(null);
        mPaint.setColor(0x80ffffff);
        mPaint.setStrokeWidth(5.0f);
        // This segment joins the seventh, off-slot record to the first slot.
        if (mStart != null) {
            Point p2 = mPos.get(0);
            canvas.drawLine(mStart.getX(), mStart.getY(), p2.getX(), p2.getY(), mPaint);
        }
        int size = mDatas.size();
        for (int i = 1; i < size; i++) {
            Point p1 = mPos.get(i - 1);
            Point p2 = mPos.get(i);
            canvas.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY(), mPaint);
        }
    }

    // 标出所有的点. 选中的点画个圆.
    private void drawPoints(Canvas canvas, int width, int height) {
        mPaint.setColor(0xffffffff);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(1.0f);

        int size = mDatas.size();
        for (int i = 0; i < size; i++) {
            Point p1 = mPos.get(i);
            mPaint.setStyle(Paint.Style.FILL);
            // Each point is a filled circle of radius 11; the selected one also gets a stroked
            // ring of radius 15.
            canvas.drawCircle(p1.getX(), p1.getY(), 11, mPaint);
            if (i == mSelected) {
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(p1.getX(), p1.getY(), 15, mPaint);
            }
        }
    }

}
