package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.TabsActivity;
import com.velnovan.byhours.gui.WalkThroughActivity;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.ws.WSControllerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheWalkthroughThenTheHomeTab() {
		AppDriver.prepare(true);
		Activity walkthrough = AppDriver.launch();
		assertTrue(walkthrough instanceof WalkThroughActivity);
		ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.WalkThroughActivity_pager);
		assertEquals(9, pager.getAdapter().getCount());

		AppDriver.click(walkthrough, R.id.WalkThroughActivity_btnClose);
		FragmentActivity tabs = (FragmentActivity) AppDriver.follow(walkthrough);
		assertTrue(tabs instanceof TabsActivity);
		AppDriver.waitFor("home tab", () -> AppDriver.shown(tabs) instanceof HomeFragment);
		// The splash's version check chose the new web-service API; the currency comes from the locale (en-US).
		assertEquals(WSControllerClient.API.NEW, WSControllerClient.getCurrentAPI());
		assertEquals("USD", HotelDataController.getInstance(tabs).getCurrency().getCurrencyCode());
	}

	@Test
	public void laterLaunchOpensTheHomeTab() {
		FragmentActivity tabs = AppDriver.openTabs();
		assertTrue(tabs instanceof TabsActivity);
		assertTrue(AppDriver.shown(tabs) instanceof HomeFragment);
	}
}
