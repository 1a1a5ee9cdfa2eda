package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.melnetor.swm.account.activity.RegistOrLoginActivity;
import com.melnetor.swm.account.fragment.NewsFragment;
import com.melnetor.swm.account.fragment.UserFragment;
import com.melnetor.swm.message.MessageFragment;
import com.melnetor.swm.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the intro on a first run, and after a login lands on the four main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void firstRunShowsTheIntroGuide() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = SignIn.nextStarted(index);
		assertEquals(RegistOrLoginActivity.class.getName(), next.getComponent().getClassName());

		// the Log in / Register buttons show on the guide's last page only
		RegistOrLoginActivity guide = Robolectric.buildActivity(RegistOrLoginActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewPager);
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page, false);
			assertFalse(guide.findViewById(R.id.btnLogin).isShown());
			assertFalse(guide.findViewById(R.id.btnRegist).isShown());
		}
		pager.setCurrentItem(4, false);
		assertTrue(guide.findViewById(R.id.btnLogin).isShown());
		assertTrue(guide.findViewById(R.id.btnRegist).isShown());
	}

	@Test
	public void storedLoginLandsOnTheFourMainTabs() throws Exception {
		SignIn.register("13800000101", "start1");
		SignIn.login("13800000101", "start1");

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = SignIn.nextStarted(index);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// the periodic wake-up job of the background service is scheduled
		boolean wakeUp = false;
		for (JobInfo job : ((JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
			wakeUp |= job.getId() == WakeUpService.jobId && job.isPeriodic();
		assertTrue(wakeUp);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		Class<?>[] expected = {UserFragment.class, NewsFragment.class, MessageFragment.class, MineFragment.class};
		String[] tags = {"first", "infor", "message", "mine"};
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			final String tag = tags[i];
			Object f = SignIn.waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag));
			assertTrue(tag, expected[i].isInstance(f));
		}
	}
}
