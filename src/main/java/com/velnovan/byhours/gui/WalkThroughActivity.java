/*
 * Shows a nine-page image pager, opened by SplashScreen on a first launch. On creation it flips
 * the stored "isFirstTime" flag to false but keeps the earlier value in a field. The close button,
 * the back key and reaching the last page all end the screen, and they start TabsActivity only
 * when that kept value says this was the first launch.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.velnovan.byhours.R;
import com.viewpagerindicator.CirclePageIndicator;

public class WalkThroughActivity extends FragmentActivity implements Runnable{
	
	/**
	 * Holds the flag as read before it was cleared, so it is true only in the launch that
	 * performed the clearing.
	 */
	private boolean isFirstTime;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);    
	    
        setContentView(R.layout.walk_through_activity);
        
        ViewPager pager = (ViewPager) findViewById(R.id.WalkThroughActivity_pager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.WalkThroughActivity_indicator);
        
        // The adapter reports 9 pages, so index 8 checked below is the last one.
        pager.setAdapter(new MyAdapter(getSupportFragmentManager(), this));
        pager.setCurrentItem(0);
        mIndicator.setViewPager(pager);
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Last page: move on after a short delay
				if (position == 8) showTabsActivity();
			}
		});
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        isFirstTime = prefs.getBoolean("isFirstTime", true);
        if(isFirstTime){
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("isFirstTime", false);
        	// commit writes synchronously, so a relaunch right away already sees false and skips
        	// the walk-through.
        	editor.commit();
        }
        
        Button btnClose = (Button) findViewById(R.id.WalkThroughActivity_btnClose);
        
        btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isFirstTime){
		    		startActivity(new Intent(WalkThroughActivity.this, TabsActivity.class));
		    		finish();
		    	}else{
		    		finish();
		    	}
			}
		});
	  }
	
	/**
	 * Schedules run() after 3000 ms; each call posts another run, and only the first one that
	 * finds this screen still open acts.
	 */
	public void showTabsActivity(){
		new Handler().postDelayed(this, 3000); 
	}
	
	/**
	 * Moves on as the close button does: a first launch starts TabsActivity, a later one returns
	 * to the caller. Once close or back has finished this screen, it does nothing.
	 */
	public void run(){
		if(isFinishing()) return;
		if(isFirstTime) startActivity(new Intent(this, TabsActivity.class));
		finish(); 
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onBackPressed(){
		if(isFirstTime){
    		startActivity(new Intent(WalkThroughActivity.this, TabsActivity.class));
    	}
		
		finish();
	}
	
	
	/**
	 * SubClases
	 */
	
	public static class MyAdapter extends FragmentPagerAdapter {

		private Activity activity;
		
		public MyAdapter(FragmentManager fm, Activity activity) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return 9;
		}

		@Override
		public Fragment getItem(int position) {
			
			ImageFragment tempFragment = null;
			
			switch(position){
				case 0:
					tempFragment = new ImageFragment(R.drawable.h1);
					break;
				case 1:
					tempFragment = new ImageFragment(R.drawable.h2);
					break;
				case 2:
					tempFragment = new ImageFragment(R.drawable.h3);
					break;
				case 3:
					tempFragment = new ImageFragment(R.drawable.h4);
					break;
				case 4:
					tempFragment = new ImageFragment(R.drawable.h5);
					break;
				case 5:
					tempFragment = new ImageFragment(R.drawable.h6);
					break;
				case 6:
					tempFragment = new ImageFragment(R.drawable.h7);
					break;
				case 7:
					tempFragment = new ImageFragment(R.drawable.h8);
					break;
				case 8:
					tempFragment = new ImageFragment(R.drawable.h9);
					break;
			}
			
			return tempFragment;
		}
	}
}
