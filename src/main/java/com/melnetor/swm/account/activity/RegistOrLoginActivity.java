/*
 * Shows a five-page swipeable guide with a row of position dots, and on the last page swaps the
 * dots for a bottom bar holding the login and register buttons. Page changes drive both the dot
 * highlight and the bar's visibility. The buttons open the login screen or the first registration
 * step, tagging the intent with this class's simple name as the source page. Through the shared
 * update callback, the screen closes itself once a login or registration task finishes with an OK
 * result.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.melnetor.swm.R;
import com.melnetor.swm.account.adapter.GuideAdapter;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LoginTask;
import com.melnetor.swm.http.RegistTask;
import com.daltenex.widgets.ScrollPointGroup;

public class RegistOrLoginActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private Button mLoginBtn;
    private Button mRegistBtn;
    private ScrollPointGroup mPointGroup;
    private GuideAdapter mGuideAdapter;
    private LinearLayout buttonBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_or_login);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mLoginBtn = (Button) findViewById(R.id.btnLogin);
        mRegistBtn = (Button) findViewById(R.id.btnRegist);
        mPointGroup = (ScrollPointGroup) findViewById(R.id.pointGroup);
        buttonBottom = (LinearLayout) findViewById(R.id.bottom);
        mLoginBtn.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);

        mGuideAdapter = new GuideAdapter(this);
        mViewPager.setAdapter(mGuideAdapter);
        // Five dots match the five guide pages; page index 4 below is the last of these, so the
        // two counts must change together.
        mPointGroup.initView(5, R.drawable.bg_guide_scroll_point,true);
        // Highlights the first dot here because the pager starts on page 0 and onPageSelected is
        // not called for that initial page.
        mPointGroup.setCheckPos(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // last guide page: hide the dots and slide in the login/register buttons
                if(position==4){
                    mPointGroup.setVisibility(View.INVISIBLE);
                    buttonBottom.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.acitivity_up);
                    buttonBottom.startAnimation(anim);
                }else{
                    mPointGroup.setVisibility(View.VISIBLE);
                    // Swiping back from the last page hides the bar again, without any animation.
                    buttonBottom.setVisibility(View.INVISIBLE);
                }
                // The dot highlight follows the page in both branches, even on page 4 where the
                // dots are hidden.
                mPointGroup.setCheckPos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                Intent intent1 = new Intent(this, LoginActivity.class);
                // The extra carries "RegistOrLoginActivity" so the opened screen can tell where it
                // was started from.
                intent1.putExtra("com.nu.extra.from.page",RegistOrLoginActivity.class.getSimpleName());
                startActivity(intent1);
                break;
            case R.id.btnRegist:
                Intent intent = new Intent(this, Regist3Step1Activity.class);
                intent.putExtra("com.nu.extra.from.page",RegistOrLoginActivity.class.getSimpleName());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update(HttpTask task) {
        // The base handling runs first; this screen then closes only on an OK result, so a failed
        // login or registration leaves the guide open.
        super.update(task);
        if(task instanceof LoginTask){
            if(task.getResultCode() == HttpTask.ResultCode.OK){
                finish();
            }
        }else if(task instanceof RegistTask){
            if(task.getResultCode() == HttpTask.ResultCode.OK){
                finish();
            }
        }
    }
}
