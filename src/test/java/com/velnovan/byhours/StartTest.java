package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.TabsActivity;
import com.velnovan.byhours.gui.WalkThroughActivity;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.ws.WSControllerClient;

import java.time.Duration;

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
		// Nine pages, so the last has index 8.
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

	@Test
	public void theWalkthroughMovesOnOnceFromItsLastPageAndLaterReturnsToItsCaller() {
		AppDriver.prepare(true);
		Activity walkthrough = AppDriver.launch();
		ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.WalkThroughActivity_pager);
		// On the page before the last, the last one is built beside it: the tabs wait for it.
		pager.setCurrentItem(7);
		// Four seconds is more than the three-second window, and no activity may start while the
		// last page is only built beside this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(walkthrough).getNextStartedActivity());
		// Closed within three seconds of reaching the last page, the tabs start once.
		pager.setCurrentItem(8);
		AppDriver.click(walkthrough, R.id.WalkThroughActivity_btnClose);
		// Closing on the last page starts the tabs; the second idle shows they are not started a
		// second time.
		assertEquals(TabsActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(walkthrough).getNextStartedActivity());

		// Opened later from the drawer, its last page goes back to the tabs under it.
		FragmentActivity tabs = AppDriver.openTabs();
		MyBooksJobsTest.drawer(tabs, 3);
		Activity again = AppDriver.follow(tabs);
		((ViewPager) again.findViewById(R.id.WalkThroughActivity_pager)).setCurrentItem(8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
