/*
 * Hosts one fragment container under a toolbar, with a navigation drawer and a row of tab buttons,
 * and moves the user between screens in it. Each tab keeps its own fragment stack in the
 * LocalFragmentManager singleton: a tab click pushes the fragment on screen onto the current tab's
 * stack, switches the current tab index, then pops that tab's saved fragment or builds its root
 * screen. onBackPressed pops the current stack, with special cases for the drawer, the calendar,
 * the tab roots and the confirmation screen. Push notification tags and the launch intent's bundle
 * both become an "option-id" bundle that startCustomActivity routes. Payment results arrive in
 * onActivityResult and are reported to Flurry and eMMa.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velnovan.byhours.R;
import com.velnovan.byhours.apprater.Appirater;
import com.velnovan.byhours.calendario.CalendarView;
import com.velnovan.byhours.custom.DrawerItem;
import com.velnovan.byhours.custom.DrawerListAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.CheckoutHelper;
import com.velnovan.byhours.gui.utils.CustomExceptionHandler;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.OriginHelper;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.SearchModel;
import com.roomorama.caldroid.CaldroidFragment;
import com.emma.android.eMMa;
import com.emma.android.eMMaFragmentWebView;
import com.emma.android.eMMaNotificationInterface;
import com.emma.android.eMMaPromoFragmentInterface;
import com.emma.android.eMMaWebViewInterface;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Handles clicks for every tab button and the filter button through one onClick, and receives eMMa
 * callbacks: pushTag for notification tags and onAddeMMaTab for web tabs.
 */
public class TabsActivity extends ActionBarActivity implements View.OnClickListener, eMMaPromoFragmentInterface, eMMaNotificationInterface,eMMaWebViewInterface{

	/**
	 * Tab ids used in notification bundles under "id-element" and switched on by
	 * performPushActionOpenTab. They differ from the tab indexes kept by LocalFragmentManager,
	 * where 0 is Home, 1 Destacados, 2 eMMa and 3 Around Me.
	 */
	public static final int TAB_ACTIVITY_HOME = 1;
	public static final int TAB_ACTIVITY_DESTACADOS = 2;
	public static final int TAB_ACTIVITY_PROMOCIONES = 3;
	/**
	 * Shares the value 3 with TAB_ACTIVITY_PROMOCIONES, so any switch on these ids treats 3 as the
	 * eMMa tab.
	 */
	public static final int TAB_ACTIVITY_EMMA = 3;
	public static final int TAB_ACTIVITY_CERCA = 4;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
	
	private Button btnFilter;
	private Button btnAroundMe;
	private Button btnDestacados;
	private Button btnHome;
	private Button btnPromos;
	private Button btnEmma;
	private ProgressBar progress;
	private Activity activity;
	/**
	 * Key of the nested bundle in the launch intent's extras that onCreate reads to pick the first
	 * screen.
	 */
	public final static String PUSH_BUNDLE_NAME = "bundle-options-push";
	private ImageView bgImage;
	private Currency currency;
	/**
	 * Built by pushTag and created only on first use. Later tags reuse it and overwrite only the
	 * keys they write.
	 */
	private Bundle tabActivityBundle;	
	/**
	 * Set by pushTag to the sub-section number of an open-tab tag when that number is in the
	 * accepted range.
	 */
	int action = -99;
	
	/**
	 * Values stored under "option-id". startCustomActivity has no case for PUSH_ACTION_OPEN_TAB,
	 * so its default branch handles it and opens the tab named by "id-element".
	 */
	public static final int PUSH_ACTION_OPEN_TAB = 1;
	public static final int PUSH_ACTION_MY_PROFILE = 2;
	public static final int PUSH_ACTION_OPEN_HOTEL = 3;
	public static final int PUSH_ACTION_HERE_NOW = 4;
	public static final int PUSH_ACTION_SEARCH_LOCATION = 5;
	public static final int PUSH_ACTION_SEARCH_TAG = 6;
	
	/**
	 * Prefixes and exact names matched by pushTag. For example, "open-tab-id-4" split on '-' gives
	 * four parts, and the fourth part is the tab id.
	 */
	private final String PUSH_NOTIFICATION_OPEN_TAB_NAME = "open-tab-id-";
	private final String PUSH_NOTIFICATION_MY_PROFILE_NAME = "my-profile";
	private final String PUSH_NOTIFICATION_OPEN_HOTEL_NAME = "hotel-id-";
	private final String PUSH_NOTIFICATION_HERE_NOW_NAME = "here-now";
	private final String PUSH_NOTIFICATION_SEARCH_LOCATION_NAME = "search-location-";
	private final String PUSH_NOTIFICATION_SEARCH_LOCATION_TAG = "search-city-";
	
	/**
	 * View id of the last tab button handled by onClick. It starts at 0, so the first click always
	 * counts as a change of tab.
	 */
	int lastTabId=0;
	/**
	 * Set when back is pressed on the confirmation screen. After that, a back press that reaches
	 * the generic branch clears every tab stack and calls the default back handling. Nothing shown
	 * here resets it.
	 */
	boolean confirmed=false;
	boolean emma=false;
	/**
	 * When true, the next animated attachFragment uses the left-in/right-out pair and then resets
	 * this flag. onBackPressed sets it before simulating a Home click.
	 */
	boolean tabs=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 // The theme is applied before super.onCreate and setContentView, so every view inflated
		 // below picks it up.
		 this.setTheme(R.style.AppTheme_Base);
		
		 super.onCreate(savedInstanceState);
		
		 // Set Activity Logic
		
		activity = this;
		
		// Read from the HotelDataController singleton when the activity is created.
		currency = HotelDataController.getInstance(activity).getCurrency();
		
		// Opens the Flurry session that onDestroy closes.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		
		// set content view
		
		setContentView(R.layout.tabs_activity);
		
		// setToolbar
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the support action bar is never set up. The drawer
        // toggle below then gets a null toolbar.
        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
		
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);        
            getSupportActionBar().setDisplayShowHomeEnabled(true);        
            getSupportActionBar().setHomeButtonEnabled(true);
        
            // The title is hidden; the toolbar shows only the navigation icon.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
        // setDrawer
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        // Draws the shadow on the start edge, where the drawer list sits.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        // The order of these items fixes the positions handled in DrawerItemClickListener: 0
        // misreservas, 1 misdatos, 2 moneda, 3 quees, 4 preguntas, 5 ayuda.
        ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
        
        drawerItems.add(new DrawerItem(getResources().getString(R.string.misreservas), R.drawable.mreservas));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.misdatos), R.drawable.mdatos));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.moneda), R.drawable.mcurrency));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.quees), R.drawable.mquees));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.preguntas), R.drawable.mpreguntas));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.ayuda), R.drawable.mayuda));
        
        mDrawerList.setAdapter(new DrawerListAdapter(this, drawerItems));
        
        // Clicks on drawer rows go to DrawerItemClickListener, which switches on the row position.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,                  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) 
        {
            public void onDrawerClosed(View view) 
            {
                // Invalidating the options menu makes the toolbar rebuild its menu for the new
                // drawer state.
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }
            
            public void setToolbarNavigationClickListener( View.OnClickListener onToolbarNavigationClickListener ) {
            	super.setToolbarNavigationClickListener(onToolbarNavigationClickListener);
            }
            
        	public boolean onOptionsItemSelected( MenuItem item ) {
        		if ( mDrawerToggle.onOptionsItemSelected( item ) ) {
        			return true;
        		}
        		return super.onOptionsItemSelected( item );
        	}
        	
        };
        // Registers the toggle so it follows drawer slides; syncState then makes the indicator
        // match whether the drawer starts open or closed.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
		
		emma=true;
		
		// Shown only while a HomeFragment fills the container; checkBackground toggles it.
		bgImage = (ImageView) findViewById(R.id.bgImage);
		
		// Search Filter Button
		
		btnFilter = (Button)findViewById(R.id.btnFilters);
		// All tab buttons share this activity's onClick, which tells them apart by view id.
		btnFilter.setOnClickListener(this);
		
		// Around Me Tab
		
		btnAroundMe = (Button)findViewById(R.id.btn_aroundme);
		btnAroundMe.setOnClickListener(this);
		
		// Destacados Tab
		
		btnDestacados = (Button)findViewById(R.id.btn_destacados);
		btnDestacados.setOnClickListener(this);
		
		// Home Tab
		
		btnHome = (Button)findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);
		
		// Progress Bar
		
		progress = (ProgressBar)findViewById(R.id.TabsActivity_progress);
		
		// Promos View
		
		btnPromos = (Button)findViewById(R.id.btn_promos);
		btnPromos.setOnClickListener(this);
		
		// eMMa Tab
		
		btnEmma = (Button)findViewById(R.id.btn_emmatab);
		btnEmma.setOnClickListener(this);
		
		// Image Loader
		
		initImageLoader(this);
		
		// Init Tabs from Notification extras
		
		Bundle extras = null;
		Bundle b = null;
		
		// A launch intent that carries a nested bundle under PUSH_BUNDLE_NAME decides the start
		// screen. With no extras, b stays null and Home opens.
		if ( getIntent().getExtras() != null ) {
			extras = getIntent().getExtras();
			b = extras.getBundle(PUSH_BUNDLE_NAME);
			if ( b != null ) {
				if ( savedInstanceState != null ) {
					// The bundle is copied into the saved state only when the activity is being
					// re-created.
					savedInstanceState.putBundle("notifications-bundle", b);
				}
			}
		}
		
		// With b null, optionID stays 0, the default branch picks TAB_ACTIVITY_HOME, and
		// btnHome.performClick runs the normal Home tab logic.
		startCustomActivity(b);
		
		// The filter button starts hidden whatever screen was attached above.
		setFiltersVisibility(View.GONE);
		
		GuiUtil.checkPlayServices(this);
		
		Appirater.appLaunched(this);
		
		// The type check keeps a re-created activity from installing a second
		// CustomExceptionHandler.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
	        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
	    }
		
		// Lets eMMa continue its push setup and show a banner if one is due, once the screen is
		// built.
		eMMa.continuePushSystem(this);
		
		eMMa.checkForBanner(this);
		
	}
	
	/**
	 * Called by attachFragment before each commit. The listed top-level screens get the drawer
	 * icon and an unlocked drawer. Every other screen gets the back arrow, and the drawer is
	 * locked closed so it cannot be swiped open; onKeyDown also respects this lock.
	 */
	public void checkIncomingFragment(Fragment fragment)
	{
		if ( fragment instanceof HomeFragment || fragment instanceof MyBooksListFragment || fragment instanceof MyDataFragment || fragment instanceof CurrencyListFragment || fragment instanceof NavigatorFragment || fragment instanceof AroundMeFragment ) 
		{
        	mDrawerToggle.setDrawerIndicatorEnabled(true);
        	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawerList);
        }
        else 
        {
        	mDrawerToggle.setDrawerIndicatorEnabled(false);
        	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerList);
        }
	}
	
	/**
	 * Called on every window focus change. It reads the fragment now in the container and shows
	 * the background image only behind HomeFragment.
	 */
	public void checkBackground()
	{
		Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
		
		if ( lastFragment instanceof HomeFragment ) showBackgroundImage(true);
		else showBackgroundImage(false);
		
	}

	/**
	 * Asks eMMa whether a web view, ad ball or strip should be shown for the current screen.
	 */
	public void checkFragment() {
		
		eMMa.checkForWebview(this);
		eMMa.checkForAdBall(this);
		eMMa.checkForStrip(this);
		
		Handler handler = new Handler(); 
		handler.postDelayed( new Runnable() { 
		        public void run() { 
		        } 
		}, 3000 );
		
	}
	
	// === Custom Logic for Activity ===
	
	private void startCustomActivity(Bundle b) {
		int optionID = 0;
		
		if ( b != null ) optionID = b.getInt("option-id");
		
		switch (optionID) {
		
		case PUSH_ACTION_MY_PROFILE:
			// My-profile notifications only open the drawer; the screen behind it stays as it is.
			mDrawerLayout.openDrawer(mDrawerList);
			break;
		case PUSH_ACTION_OPEN_HOTEL:
			// A hotel id of 0 or less falls back to the Home tab.
			if ( b != null && b.getInt("id-element") > 0 ) redirectHotelDetail(b.getInt("id-element"));
			else performPushActionOpenTab(TAB_ACTIVITY_HOME);
			break;
		case PUSH_ACTION_HERE_NOW:
			
			HomeFragment fragment = new HomeFragment();
			Bundle bundleFragment = new Bundle();
			bundleFragment.putString("option", "here-now");
			fragment.setArguments(bundleFragment);
			
			attachFragment(fragment, false, false);
			
			break;
		case PUSH_ACTION_SEARCH_LOCATION:
			// Parses the strings pushTag stored. A value that is not a number throws
			// NumberFormatException out of this method.
			float lat = Float.valueOf(b.getString("latitud")),
			lon = Float.valueOf(b.getString("longitud"));
			Fragment f = new HomeFragment();
			Bundle bf = new Bundle();
			bf.putString("option", "search-location");
			bf.putFloat("latitude", lat);
			bf.putFloat("longitude",lon);
			f.setArguments(bf);
			attachFragment(f, false, false);
			break;
		case PUSH_ACTION_SEARCH_TAG:
			// Init Home Fragment with PUSH_ACTION_SEARCH_TAG
			HomeFragment homeFragment = new HomeFragment();
			Bundle bundleHome = new Bundle();
			bundleHome.putString("option", "search-city");
			// "days" is absent for tags with only a city part; getString then yields null and
			// HomeFragment receives null.
			bundleHome.putString("tag", b.getString("tag"));
			bundleHome.putString("days", b.getString("days"));
			homeFragment.setArguments(bundleHome);
			attachFragment(homeFragment, false, false);
			break;
		default:
			// elementID starts at TAB_ACTIVITY_HOME, so a missing bundle opens Home.
			int elementID = TAB_ACTIVITY_HOME;
			// Open-tab bundles land here. For example, "id-element" 4 opens Around Me, and a
			// missing key gives 0, which opens Home.
			if(b!=null) elementID = b.getInt("id-element");
			performPushActionOpenTab(elementID);
			break;
		}
	}
	
	/**
	 * Stores a SearchModel for the hotel on the singleton before the details fragment is attached.
	 * It goes through GuiUtil.attachFragment, so this activity's drawer-lock and filter handling
	 * in attachFragment do not run for it.
	 */
	private void redirectHotelDetail(int hotelID) {
		HotelDataController.getInstance(this).setCurrentSearchModel(new SearchModel(hotelID));
		Fragment fragment = new HotelDetailsFragment();
		Bundle b = new Bundle();
		b.putInt("hotel-id", hotelID);
		fragment.setArguments(b);
		GuiUtil.attachFragment(this, R.id.TabsActivity_fragment, fragment);
	}
	
	/**
	 * Tab switches are simulated button clicks, so onClick's stack saving, tab highlighting and
	 * attach logic all run. Id 3 maps to the eMMa button, and any unknown id opens Home.
	 */
	private void performPushActionOpenTab(int id) {
		switch (id) {
		
		case TAB_ACTIVITY_DESTACADOS:
			btnDestacados.performClick();
			break;
			
		case TAB_ACTIVITY_EMMA:
			btnEmma.performClick();
			break;
			
		case TAB_ACTIVITY_CERCA:
			btnAroundMe.performClick();
			break;

		default:
			btnHome.performClick();
			break;
		}
	}
	
	// === Menu Functions ===
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is always consumed. It opens the drawer unless the drawer is locked closed,
        // or closes it if open. Other keys go to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
            	if(!mDrawerLayout.isDrawerOpen(mDrawerList))
            	{
            		if (mDrawerLayout.getDrawerLockMode(mDrawerList) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) mDrawerLayout.openDrawer(mDrawerList);
            	}
            	else mDrawerLayout.closeDrawer(mDrawerList);
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

	// === Back Pressed Logic ===
	
	@Override
	public void onBackPressed() {
		
		// backStack is the current tab's stack. The order of the
		// branches matters: the drawer, the AroundMe calendar and the tab roots are handled before
		// the stack.
		Stack<Fragment> backStack = LocalFragmentManager.getInstance(this).getFragmentStack(Constants.CURRENT);
		// The fragment now in the container, checked against each screen type below.
		Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
		
		// An open drawer is closed first, and that press does nothing else.
		if(mDrawerLayout.isDrawerOpen(mDrawerList)) mDrawerLayout.closeDrawer(mDrawerList);
		else if (lastFragment instanceof AroundMeFragment && ((AroundMeFragment)lastFragment).isShowingCalendar()) ((AroundMeFragment)lastFragment).hideCalendar();
		else if(lastFragment instanceof AroundMeFragment){
			  // Around Me and Navigator screens go back to Home with the backward animation,
			  // because tabs is set before the click.
			  tabs=true;
			  btnHome.performClick();
		}
		else if(lastFragment instanceof NavigatorFragment){
			  tabs=true;
			  btnHome.performClick();
		}
		else if ( backStack == null ) super.onBackPressed();
		else if ( backStack.isEmpty() && lastFragment instanceof HomeFragment ) {
    		if(!((HomeFragment)lastFragment).isShowingError()) super.onBackPressed();
    	}
		else if ( backStack.isEmpty() ) super.onBackPressed();
		else if ( lastFragment instanceof ConfirmationFragment ) {
			// Goes to home from confirmation, clears the stack
			backStack.clear();
			// Home is attached through GuiUtil, not the local attachFragment, so the drawer state
			// is not refreshed here.
			confirmed=true;
			GuiUtil.attachFragment(this, R.id.TabsActivity_fragment, new HomeFragment());
		} else if ( lastFragment instanceof MyBooksDetailsFragment ) {
			// An open cancel dialog is closed first; otherwise the previous fragment is popped,
			// attached with the backward animation, and the shortened stack is stored under the
			// current tab.
			if ( ((MyBooksDetailsFragment) lastFragment).isShowingCancelConfirmationDialog() ) ((MyBooksDetailsFragment) lastFragment).hideCancelBookConfirmationDialog();
			else {
				Fragment fragment = backStack.pop();
				attachFragment(fragment, true, true);
				LocalFragmentManager.getInstance(this).setFragmentStack(backStack, LocalFragmentManager.getInstance(this).getCurrentTab());
			}			
		} else {
			
			// Leaving the calendar replays the tab bar animation, then continues with the usual
			// back handling below.
			if(lastFragment instanceof CalendarView){
				GuiUtil.showTabsAnimation(this);
			}
			
			// After a confirmation, every tab stack is cleared before the default back handling.
			if ( confirmed ) {				
				LocalFragmentManager.getInstance(activity).clearAllStacks();
				super.onBackPressed();
			}
			else if ( lastFragment instanceof HomeFragment ) super.onBackPressed();
			else {
				// The earlier branches guarantee the stack is non-null and non-empty here, so pop
				// cannot throw. A null entry is replaced by a new HomeFragment.
				Fragment fragment = backStack.pop();
				if ( fragment == null ) fragment = new HomeFragment();
				attachFragment(fragment, true, true);
				LocalFragmentManager.getInstance(this).setFragmentStack(backStack, LocalFragmentManager.getInstance(this).getCurrentTab());
			}
		}
	}
	
	// === Image Loader Initializer ===
	
	/**
	 * Init ImageLoader Class
	 * @param context Context for the current Activity
	 */
	public static void initImageLoader(Context context) {

        
        int memoryCacheSize = 2 * 1024 * 1024;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        
        }
        
        // Loader threads run at NORM_PRIORITY - 2, so they get less CPU than the UI. LIFO serves
        // the newest requests first, which suits scrolling lists. Only one decoded size per image
        // is kept in memory, and disc cache files are named by MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        	.threadPriority(Thread.NORM_PRIORITY - 2)
        	.memoryCacheSize(memoryCacheSize)
        	.denyCacheImageMultipleSizesInMemory()
        	.discCacheFileNameGenerator(new Md5FileNameGenerator())
        	.tasksProcessingOrder(QueueProcessingType.LIFO)
        	.enableLogging()
        	.build();
        
        ImageLoader.getInstance().init(config);
	}
	
	// === Fragment Manager ===
	
	/**
	 * Sets and commits the fragment
	 */
	public void attachFragment(Fragment fragment, boolean direction, boolean show_animation) {
		if ( fragment != null ) {
			
			checkIncomingFragment(fragment);

			int id = R.id.TabsActivity_fragment;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(show_animation){
			if(direction==false&&tabs==false) fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in_animation, R.anim.fragment_left_out_animation);
			else {
				fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in_animation, R.anim.fragment_right_out_animation);
				tabs=false;
			}
			}
			
			// An empty container gets add; otherwise the shown fragment is replaced. Neither
			// transaction is put on the FragmentManager back stack, because back navigation uses
			// the per-tab stacks.
			if(fragmentManager.findFragmentById(id) == null) {
				fragmentTransaction.add(id, fragment);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.replace(id, fragment);
				fragmentTransaction.commit();
			}
			
			if ( fragment instanceof HotelListFragment ) setFiltersVisibility(View.VISIBLE);
			if ( fragment instanceof HomeFragment ) setFiltersVisibility(View.GONE);
			else setFiltersVisibility(View.GONE);
		}
	}
	
	// === Tabs Logic ===
	
	/**
	 * Change the selected tab and adds padding to text
	 * @param type Tab index as kept by LocalFragmentManager
	 */
	private void changeSelectedTab(int type) {
		
		int paddingLeft = getResources().getInteger(R.integer.padding_left_tabs);
    	
		btnHome.setBackgroundResource(R.drawable.homeoff);
		btnHome.setPadding(paddingLeft, 0, 0, 0);
		btnHome.setTextColor(getResources().getColor(R.color.dark_blue_label));
		
		btnAroundMe.setBackgroundResource(R.drawable.aroundoff);
		btnAroundMe.setPadding(paddingLeft, 0, 0, 0);
		btnAroundMe.setTextColor(getResources().getColor(R.color.dark_blue_label));
    	
		btnDestacados.setBackgroundResource(R.drawable.desoff);
		btnDestacados.setPadding(paddingLeft, 0, 0, 0);
		btnDestacados.setTextColor(getResources().getColor(R.color.dark_blue_label));
		
		btnPromos.setBackgroundResource(R.drawable.promosoff);
		btnPromos.setPadding(paddingLeft, 0, 0, 0);
		btnPromos.setTextColor(getResources().getColor(R.color.dark_blue_label));
		
		btnEmma.setBackgroundResource(R.drawable.promosoff);
		btnEmma.setPadding(paddingLeft, 0, 0, 0);
		btnEmma.setTextColor(getResources().getColor(R.color.dark_blue_label));

		if(type==0){
		btnHome.setBackgroundResource(R.drawable.homeon);
		btnHome.setPadding(paddingLeft, 0, 0, 0);
		btnHome.setTextColor(getResources().getColor(android.R.color.white));
		}
		
		else if (type==3){
		btnAroundMe.setBackgroundResource(R.drawable.aroundon);
		btnAroundMe.setPadding(paddingLeft, 0, 0, 0);
		btnAroundMe.setTextColor(getResources().getColor(android.R.color.white));
		}
		
		else if (type==1){
		btnDestacados.setBackgroundResource(R.drawable.deson);
		btnDestacados.setPadding(paddingLeft, 0, 0, 0);
		btnDestacados.setTextColor(getResources().getColor(android.R.color.white));
		}
		
		else if (type==2){
		btnEmma.setBackgroundResource(R.drawable.promoson);
		btnEmma.setPadding(paddingLeft, 0, 0, 0);
		btnEmma.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
	
	/**
	 * Saves the screen being left onto the current tab's stack before a tab switch. It pushes
	 * nothing when the container is empty, the stack is null, the top is null, or the top has the
	 * same class. For example, leaving Home while Home is already on top adds no second entry.
	 */
	private void pushLastFragmentIntoStack() {
		
		Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
		
		if(lastFragment != null){
			
			Stack<Fragment> fragmentStack = LocalFragmentManager.getInstance(this).getFragmentStack(Constants.CURRENT);
			
			if(fragmentStack != null){
				
				if(fragmentStack.isEmpty()){
					fragmentStack.push(lastFragment);
				}else if(fragmentStack.peek() != null){
					if(fragmentStack.peek().getClass() != lastFragment.getClass()){
						fragmentStack.push(lastFragment);
					}
				}
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The background is re-checked on both gaining and losing focus.
		super.onWindowFocusChanged(hasFocus);
		
		checkBackground();
		
		if(hasFocus == true) {
			// On regaining focus, any of these five screens whose Caldroid fragment still reports
			// a dialog is marked as not showing a dialog. The five branches are identical apart
			// from the cast.
			Fragment lastFragment = this.getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
			if ( lastFragment instanceof HomeFragment) {
				CaldroidFragment caldroidFragment = ((HomeFragment)lastFragment).getDialogCaldroidFragment();
				if ( caldroidFragment != null && caldroidFragment.getShowsDialog() ) {
					((HomeFragment)lastFragment).setDialogShowing(false);
				}
			} else if ( lastFragment instanceof DestacadosSearchFragment) {
				CaldroidFragment caldroidFragment = ((DestacadosSearchFragment)lastFragment).getDialogCaldroidFragment();
				if ( caldroidFragment != null && caldroidFragment.getShowsDialog() ) {
					((DestacadosSearchFragment)lastFragment).setDialogShowing(false);
				}
			}  else if ( lastFragment instanceof PromosSearchFragment) {
				CaldroidFragment caldroidFragment = ((PromosSearchFragment)lastFragment).getDialogCaldroidFragment();
				if ( caldroidFragment != null && caldroidFragment.getShowsDialog() ) {
					((PromosSearchFragment)lastFragment).setDialogShowing(false);
				}
			} else if ( lastFragment instanceof AroundMeFragment) {
				CaldroidFragment caldroidFragment = ((AroundMeFragment)lastFragment).getDialogCaldroidFragment();
				if ( caldroidFragment != null && caldroidFragment.getShowsDialog() ) {
					((AroundMeFragment)lastFragment).setDialogShowing(false);
				}
			} else if ( lastFragment instanceof NavigatorFragment) {
				CaldroidFragment caldroidFragment = ((NavigatorFragment)lastFragment).getDialogCaldroidFragment();
				if ( caldroidFragment != null && caldroidFragment.getShowsDialog() ) {
					((NavigatorFragment)lastFragment).setDialogShowing(false);
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		
		// Stays null for a button with no case below, and attachFragment then ignores it.
		Fragment newFragment = null;
		boolean show_animation = false;
		
		switch(view.getId()) {
		
		case R.id.btnFilters: 
			
			// The filter screen is attached directly, and the method returns before any tab
			// bookkeeping, so lastTabId and the highlighted tab stay unchanged.
			newFragment = LocalFragmentManager.getInstance(this).getFilterFragmentInstance();
			GuiUtil.attachFragment(this, R.id.TabsActivity_fragment, newFragment);
			
			return;
			
		case R.id.btn_home:
			
			// Saves the screen being left, then makes Home current. A non-empty Home stack yields
			// its top, so the user returns to where they were; an empty or null stack gives a new
			// HomeFragment.
			pushLastFragmentIntoStack();
			LocalFragmentManager.getInstance(this).setCurrentTab(0);
			
			Stack<Fragment> HomeStack = LocalFragmentManager.getInstance(this).getFragmentStack(0);
			
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			
			if(HomeStack!= null && !HomeStack.isEmpty()) {
				if(LocalFragmentManager.getInstance(this).getCurrentTab() == 0) newFragment = LocalFragmentManager.getInstance(this).getFragmentStack(0).pop();
			} else newFragment = new HomeFragment();
			
			
			// Only the Home tab animates when switched to.
			show_animation=true;
			
			break;

		case R.id.btn_emmatab:
			
			// Lit at once; changeSelectedTab below resets all buttons and lights this one again
			// for index 2.
			btnEmma.setBackgroundResource(R.drawable.promoson);
			
			pushLastFragmentIntoStack();
			LocalFragmentManager.getInstance(this).setCurrentTab(2);
			// Records the sale origin as "Emma". Around Me records "Around Me" the same way.
			LocalFragmentManager.getInstance(this).setCurrentOrigin("Emma");
			
			Stack<Fragment> EmmaStack = LocalFragmentManager.getInstance(this).getFragmentStack(2);
			
			if(EmmaStack!= null && !EmmaStack.isEmpty()) {
				newFragment = LocalFragmentManager.getInstance(this).getFragmentStack(2).pop();	
			} else {
				// With no saved screen, the eMMa tab opens a NavigatorFragment on a fixed promo
				// page passed as "page".
				Bundle bundleEmma = new Bundle();
				bundleEmma.putString("page", "http://static.velnovan.com/aplicacion-movil/promo");	
				NavigatorFragment navigatorFragment = new NavigatorFragment();
				navigatorFragment.setArguments(bundleEmma);
				newFragment = navigatorFragment;
			}
			
			break;
		case R.id.btn_aroundme:
			
			pushLastFragmentIntoStack();
			LocalFragmentManager.getInstance(this).setCurrentTab(3);
			LocalFragmentManager.getInstance(this).setCurrentOrigin("Around Me");
			
			Stack<Fragment> CercaStack = LocalFragmentManager.getInstance(this).getFragmentStack(3);
			
			if(CercaStack!= null && !CercaStack.isEmpty()) {
				newFragment = LocalFragmentManager.getInstance(this).getFragmentStack(3).pop();	
			} else {
				newFragment = new AroundMeFragment();
			}
			
			break;
		}
		
		// Check if we are setting a new tab or coming from a tab
		
		if ( lastTabId != view.getId() ) {
			changeSelectedTab(LocalFragmentManager.getInstance(this).getCurrentTab());
			this.attachFragment(newFragment, false, show_animation);
			lastTabId = view.getId();
		} else {
			
			// Re-tapping the same tab compares the stored view id with the TAB_ACTIVITY_HOME
			// value.
			if ( lastTabId == TAB_ACTIVITY_HOME ) {
				this.onBackPressed();
			}
			
			Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
			
			// A re-tap while Home is shown attaches a new HomeFragment when the fragment taken
			// from the stack is not a HomeFragment; the popped fragment is dropped.
			if ( lastFragment instanceof HomeFragment ) {
				if ( !(newFragment instanceof HomeFragment) ) {
					GuiUtil.attachFragment(this, R.id.TabsActivity_fragment, new HomeFragment());
				}

			} else if ( lastFragment instanceof NavigatorFragment ) {
				// Re-tapping while a NavigatorFragment is shown pops the current tab's stack; with the
				// stack empty, the tab's own page taken above is shown.
				Stack<Fragment> backnav = LocalFragmentManager.getInstance(this).getFragmentStack(Constants.CURRENT);
				this.attachFragment(backnav.isEmpty() ? newFragment : backnav.pop(), false, show_animation);
			}
		}
	}
	
	// === Background Change ===
	
	private void showBackgroundImage(boolean status) {
		if(status) bgImage.setVisibility(View.VISIBLE);
		else bgImage.setVisibility(View.GONE);
	}
	
	// === Controls for views ===
	
	/**
	 * Gets the first fragment from an action (not stacked movements)
	 * @param id Action (tab ID)
	 * @return Fragment for the action
	 */
	private Fragment getFirstFragment(int id) {
		
		Fragment fragment = null;
		
		switch(id) {
		case R.id.btn_home: 
			fragment = new HomeFragment();
			break;
			
		case R.id.btn_promos: 
			fragment = new PromosListFragment();
			break;
			
		case R.id.btn_emmatab: 
			fragment = new NavigatorFragment();
			break;
			
		case R.id.btn_aroundme:
			fragment = new AroundMeFragment();
			break;	
		}
		
		return fragment;
	}
	
	/**
	 * Disable all tabs
	 */
	public void disableTabs() {
		btnAroundMe.setClickable(false);
		btnDestacados.setClickable(false);
		btnHome.setClickable(false);
		btnPromos.setClickable(false);
		btnFilter.setClickable(false);
		btnEmma.setClickable(false);
	}
	
	/**
	 * Enable all tabs
	 */
	public void enableTabs() {
		btnAroundMe.setClickable(true);
		btnDestacados.setClickable(true);
		btnHome.setClickable(true);
		btnPromos.setClickable(true);
		btnFilter.setClickable(true);
		btnEmma.setClickable(true);
	}
	
	/**
	 * Set visibility of filters button
	 * @param visibility Visibility of button (can be visible, invisible and gone)
	 */
	public void setFiltersVisibility(int visibility){
		btnFilter.setVisibility(visibility);
	}
	
	/**
	 * Set visibility of progress bar
	 * @param visibility Visibility of bar (can be visible, invisible and gone)
	 */
	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
	}
	
	/**
	 * Removes every 'h' and appends " horas", so "3h" becomes "3 horas".
	 */
	private String getPackTrack(String pack) {

		pack = pack.replaceAll("h","");
		
		return pack + " horas" ;
	}
	
	private String getBookingWindowTrack(String date,String time) throws ParseException {
		
		// Expects a date "yyyy-MM-dd" and a time "HH:mm"; other formats throw ParseException,
		// which the caller catches.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		Date timeToEntry = sdf.parse(date + " " + time);
		Date nowDate =new Date();
		DateTime timeEntry = new DateTime(timeToEntry);
		DateTime now = new DateTime(nowDate);

		// Joda counts whole days and drops partial ones. An entry 2 days and 5 hours away gives "2
		// días", one 6 days away gives "+4 días", and a past entry gives a negative count.
		Days days = Days.daysBetween(now, timeEntry);
		int result = days.getDays();

		if(result >= 4){
			return "+4 días";
		} else {
			return result + " días";
		}
	}
	
	/**
	 * 
	 * @param horaReservaTrack Reservation hour
	 * @param hotelName Hotel name reserved 
	 * @param horaCheckinTrack Check in hour for reserve
	 * @param pack Pack for reservation
	 * @param diaReserva Day for booked reservation
	 * @param bookingWindow Days between now and the check in
	 * @param origenVenta Origin of the sale
	 * 
	 */
	private void trackBookingToeMMa(String horaReservaTrack, String hotelName, String horaCheckinTrack, String pack,String diaReserva,String bookingWindow ,String origenVenta ) {
		
		Map<String,String> mapaTrack = new HashMap<String,String>();
		
		mapaTrack.put("Hora reserva", horaReservaTrack);
		mapaTrack.put("Hotel reservado", hotelName);
		mapaTrack.put("Hora Check in" , horaCheckinTrack);
		mapaTrack.put("Pack" , pack);
		mapaTrack.put("Día de reserva" , diaReserva);		
		mapaTrack.put("Booking Window" , bookingWindow);
		mapaTrack.put("Origen Venta" , origenVenta);
		
		eMMa.trackExtraUserInfo(this, mapaTrack);
	}
	
	// === Activity Events ===
	
	@Override
	protected void onPause() {
		// The flag is set before the default pause handling runs.
		GuiUtil.setPaused(true);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The flag is cleared before executePending runs, so anything it triggers sees the
		// activity as not paused.
		GuiUtil.setPaused(false);
		GuiUtil.executePending((FragmentActivity) activity);
		
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 returns a chosen time under "result", which goes to the time button of
		// whichever search screen is showing.
		if (requestCode == 1) {
		     if(resultCode == Activity.RESULT_OK){
		    	 
		    	  Fragment lastFragment = this.getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
		    	  
		    	  if ( lastFragment instanceof HomeFragment ) {
		    		  String strEditText = data.getStringExtra("result");
		    		  ((HomeFragment)lastFragment).setBtnTimeText(strEditText);
		    	  } else if ( lastFragment instanceof DestacadosSearchFragment ) {
		    		  String strEditText = data.getStringExtra("result");
		    		  ((DestacadosSearchFragment)lastFragment).setBtnTimeText(strEditText);
		    	  } else if ( lastFragment instanceof PromosSearchFragment ) {
		    		  String strEditText = data.getStringExtra("result");
		    		  ((PromosSearchFragment)lastFragment).setBtnTimeText(strEditText);
		    	  }
		     }
		}
		// After a successful payment, the confirmation screen is shown and the OK result is
		// reported to Flurry off the main thread. If both a booking and its confirmation exist,
		// the order is then tracked with eMMa.
		if (requestCode == GarantiaTpvFragment.REQUEST_CODE_ZOOZ) {
			switch (resultCode) {
			case Activity.RESULT_OK: // Transaction was successful
				GuiUtil.attachFragment(this, R.id.TabsActivity_fragment, new ConfirmationFragment());
				
				new ZooZResponseTask("OK").execute();
				
				// eMMa Tracking
				
				if ( CheckoutHelper.getInstance().getBook() != null && CheckoutHelper.getInstance().getBookConfirmation() != null ) {
					// The price has its symbols removed and is parsed as a float for both the
					// order total and the single product; a string that still is not a number
					// throws NumberFormatException.
					eMMa.startOrder(this, CheckoutHelper.getInstance().getBookConfirmation().getReference(), CheckoutHelper.getInstance().getBook().getCustomer().getEmail(),Float.parseFloat(GuiUtil.removeSymbols(CheckoutHelper.getInstance().getBook().getPrice())));
					eMMa.addProduct(String.valueOf(CheckoutHelper.getInstance().getBook().getHotelData().getHotel().getId()),CheckoutHelper.getInstance().getBook().getHotelData().getHotel().getName(),1, Float.parseFloat(GuiUtil.removeSymbols(CheckoutHelper.getInstance().getBook().getPrice())));
					eMMa.trackOrder(this);
					
					Calendar timeBook = Calendar.getInstance();
					try {
						
						// Calendar fields are not zero-padded, so 09:05 becomes "9:5". The "HH:mm"
						// parser accepts that, and it falls in "08:00-12:00".
						String horaFormateadaActual = String.valueOf(timeBook.get(Calendar.HOUR_OF_DAY) + ":" + timeBook.get(Calendar.MINUTE));						
						String horaReservaTrack = getHoraReservaTrack(horaFormateadaActual);
						String horaCheckinTrack = getHoraReservaTrack(CheckoutHelper.getInstance().getBook().getTimeEntry());
						String pack = getPackTrack(CheckoutHelper.getInstance().getBook().getHours());						
						String diaReserva = CheckoutHelper.getInstance().getBook().getDayOfMonth();
						String bookingWindow = getBookingWindowTrack(CheckoutHelper.getInstance().getBook().getSelectedDate(),CheckoutHelper.getInstance().getBook().getTimeEntry());
						String origenVenta = OriginHelper.getInstance().getOrigin();
						
						trackBookingToeMMa(horaReservaTrack, CheckoutHelper.getInstance().getBook().getHotelName(),horaCheckinTrack, pack, diaReserva, bookingWindow , origenVenta);
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// The checkout singleton is cleared even when parsing failed above, so a later
					// result cannot track the same booking again.
					CheckoutHelper.getInstance().setBookConfirmation(null);
					CheckoutHelper.getInstance().setBook(null);
				}
				
				break;
			case Activity.RESULT_CANCELED: // transaction was cancelled
				
				new ZooZResponseTask("KO").execute();
				
				// The error text from the payment screen is appended to the message when the
				// result intent is present.
				String msg;
				if (data != null) {
					msg = getResources().getString(R.string.zooz_error) + data.getStringExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG");
				} else {
					msg = getResources().getString(R.string.zooz_error);
				}
				GuiUtil.showErrorDialog(this, msg, true).show();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Buckets an "HH:mm" time into a four-hour label. All values are parsed on the same day, so
	 * only the time of day is compared. Both ends are inclusive and the first match wins: 12:00
	 * gives "08:00-12:00", 20:00 gives "16:00-20:00", 21:30 gives "20:00-00:00", and 03:00 gives
	 * "00:00-08:00".
	 */
	private String getHoraReservaTrack(String datetimeEntry) throws ParseException {
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date1 = sdf.parse("08:00");
		Date date2 = sdf.parse("12:00");
		Date date3 = sdf.parse("12:00");
		Date date4 = sdf.parse("16:00");
		Date date5 = sdf.parse("16:00");
		Date date6 = sdf.parse("20:00");
		Date date7 = sdf.parse("20:00");
		Date date9 = sdf.parse("00:00");
		Date date10 = sdf.parse("08:00");
		Date timeToEntry = sdf.parse(datetimeEntry);
		
		if(timeToEntry.compareTo(date1) >= 0 && timeToEntry.compareTo(date2) <= 0){
			return "08:00-12:00";
		} else if(timeToEntry.compareTo(date3) >= 0 && timeToEntry.compareTo(date4) <= 0){
			return "12:00-16:00";
		} else if(timeToEntry.compareTo(date5) >= 0 && timeToEntry.compareTo(date6) <= 0){
			return "16:00-20:00";
		}else if(timeToEntry.compareTo(date7) >= 0){
			// Runs until midnight
			return "20:00-00:00";
		}else if(timeToEntry.compareTo(date9) >= 0 && timeToEntry.compareTo(date10) <= 0){
			return "00:00-08:00";
		} else {
			return "";
		}
	}
	

	@Override
	public void onAddeMMaTab(String url, String title, String showTab) {
		
		// eMMa supplies the url; the web view fragment is built by class name with it as the "url"
		// argument and attached without animation. Any failure is printed and the screen stays
		// unchanged.
		try {
			Bundle b = new Bundle(); 
			b.putString("url", url);
			String fragment = eMMaFragmentWebView.class.getName();
			Fragment postPopUp = Fragment.instantiate(this, fragment, b);
			attachFragment(postPopUp, false, false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ==================================

	@Override
	protected void onDestroy() {
		// Closes the Flurry session opened in onCreate and empties every tab stack, so the next
		// instance starts with fresh tabs.
		FlurryAgent.onEndSession(this);
		LocalFragmentManager.getInstance(this).clearAllStacks();
		super.onDestroy();
	}

	/**
	 * Positions follow the order of drawerItems in onCreate. For the screens at 0, 1, 2, 4 and 5,
	 * the current screen may first be saved onto the tab stack. If that screen is already showing,
	 * it is attached again; otherwise a new one is made and the current tab becomes 0.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	
        	// Drawer click code
        	
        	Fragment fragment = null;
        	Fragment prevFragment = null;
        	Boolean show_animation = true;
        	
        	switch(position) {
        	
        	case 0:
            	prevFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
            	isActualFragmentAMenuItem(prevFragment);
            	
            	if(prevFragment instanceof MyBooksListFragment) fragment = prevFragment;
            	else {
            		fragment = new MyBooksListFragment();
            		LocalFragmentManager.getInstance(activity).setCurrentTab(0);
            	}
            	break;
            	
        	case 1:
        		prevFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
            	isActualFragmentAMenuItem(prevFragment);
            	
            	if(prevFragment instanceof MyDataFragment) fragment = prevFragment;
            	else {
            		fragment = new MyDataFragment();
            		LocalFragmentManager.getInstance(activity).setCurrentTab(0);
            	}
            	break;
            case 2:
            	prevFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
            	isActualFragmentAMenuItem(prevFragment);
            	
            	if(prevFragment instanceof CurrencyListFragment) fragment = prevFragment;
            	else {
            		fragment = new CurrencyListFragment();
            		LocalFragmentManager.getInstance(activity).setCurrentTab(0);
            	}
            	break;
            case 3:
            	// Position 3 starts the walkthrough activity. fragment stays null, so
            	// attachFragment below does nothing and only the drawer closes.
            	startActivity(new Intent(activity, WalkThroughActivity.class));
            	break;
            case 4:
            	prevFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
            	isActualFragmentAMenuItem(prevFragment);
            	
            	// The FAQ row reuses the current screen only when it is a NavigatorFragment whose
            	// page type contains the FAQ page string. Help at position 5 works the same way
            	// with the help page.
            	if (!(prevFragment instanceof NavigatorFragment) || !((NavigatorFragment)prevFragment).getPageType().contains(getString(R.string.faq_page))) {
            		fragment = newInstance("faq");
            		LocalFragmentManager.getInstance(activity).setCurrentTab(0);
            	} else fragment = prevFragment;
            	break;      
            case 5:
            	prevFragment = getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
            	isActualFragmentAMenuItem(prevFragment);
            	
            	if (!(prevFragment instanceof NavigatorFragment) || !((NavigatorFragment)prevFragment).getPageType().contains(getString(R.string.help_page))) {
            		fragment = newInstance("help");
            		LocalFragmentManager.getInstance(activity).setCurrentTab(0);
            	} else fragment = prevFragment;
                break;
            default:
                break;
        	}
        	
        	attachFragment(fragment, false, show_animation);
			mDrawerLayout.closeDrawer(mDrawerList);
        }
        
        /**
         * Builds a NavigatorFragment whose "page" argument is the FAQ page for "faq" and the help
         * page for any other type.
         */
        private NavigatorFragment newInstance(String type) {
        	NavigatorFragment myFragment = new NavigatorFragment();
        	Bundle args = new Bundle();
        	String url;
        	if(type=="faq") url = activity.getString(R.string.faq_page);
        	else url = activity.getString(R.string.help_page);
        	args.putString("page", url);
        	myFragment.setArguments(args);
        	return myFragment;
        }
    }
	
	/**
	 * Pushes f onto the current tab's stack only when that stack is empty and f is not a drawer
	 * screen or a booking detail. For example, Home shown with an empty stack is pushed before My
	 * Data opens, so back pops Home again.
	 */
	private void isActualFragmentAMenuItem(Fragment f) {
		
		if(f != null){
			Stack<Fragment> fragmentStack = LocalFragmentManager.getInstance(this).getFragmentStack(Constants.CURRENT);
			
			if(fragmentStack != null && fragmentStack.isEmpty()){
				if(!(f instanceof MyBooksDetailsFragment) && !(f instanceof MyBooksListFragment) && !(f instanceof MyDataFragment) && !(f instanceof CurrencyListFragment) && !(f instanceof NavigatorFragment)) fragmentStack.push(f);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The drawer toggle is told about the new configuration so its indicator matches it.
		super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if(getCurrentFocus() != null) {
	        // The keyboard is hidden when the focused view is not an EditText, or when the touch
	        // falls outside it. The event is always passed on to the default dispatch.
	        if (!(getCurrentFocus() instanceof EditText) || !isTouchInsideView(ev, getCurrentFocus())) GuiUtil.hideKeyBoard(this);
	    }
	    return super.dispatchTouchEvent(ev);
	}
     
	/**
	 * Uses strict bounds, so a touch exactly on an edge counts as outside. With the view at (100,
	 * 200) and 300 by 50 in size, inside means 100 < x < 400 and 200 < y < 250.
	 */
	private boolean isTouchInsideView(MotionEvent event, View currentFocus) {
	    int[] loc = {0, 0};
	    currentFocus.getLocationOnScreen(loc);
	    if (event.getRawX() > loc[0] && event.getRawY() > loc[1]
	            && event.getRawX() < (loc[0] + currentFocus.getWidth())
	            && event.getRawY() < (loc[1] + currentFocus.getHeight()))
	        return true;
	    return false;
	}
	
	/**
	 * Reports the payment result string ("OK" or "KO") to Flurry on a background thread.
	 */
	class ZooZResponseTask extends AsyncTask<Void,Void,Void> {
		private String response;
		
		public ZooZResponseTask(String response) {
			this.response = response;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			FlurryController.receivesZooZResponse(response);
			return null;
		}
	}

	// === START/STOP eMMa ===
	
	@Override
	protected void onStart(){
		super.onStart();
		// eMMa start and stop are called after the default handlers, paired with this activity's
		// visibility.
		eMMa.onStart(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		eMMa.onStop(this);
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Passes the new notification intent to eMMa, which can answer through pushTag. setIntent
		// is not called, so getIntent still returns the launch intent.
		eMMa.onNewNotification(this, intent);
	}
	
	// === NOTIFICATIONS ===
	
	@Override
	public void pushMessage(String arg0) {

	}

	/**
	 * Turns an eMMa notification tag into tabActivityBundle, then routes it through
	 * startCustomActivity. A numeric part that does not parse throws NumberFormatException out of
	 * this method.
	 */
	@Override
	public void pushTag(String tag) {
		
		if ( tabActivityBundle == null ) {
			tabActivityBundle = new Bundle();
		}
		
		if ( tag.startsWith(PUSH_NOTIFICATION_OPEN_TAB_NAME) ) {
			
			tabActivityBundle.putInt("option-id", PUSH_ACTION_OPEN_TAB);
			
			String [] cadena = tag.split("-");
			
			int tab = 0;
			
	        // "open-tab-id-4" splits into four parts: tab 4 and section -99. "open-tab-id-3-2"
	        // splits into five parts: tab 3, section 2 and action 2. Sub-sections 1–3 apply only
	        // to the eMMa tab and 1–5 only to Destacados.
	        if (cadena.length==4) {
	        
	        tab = Integer.parseInt(cadena[3]);
	        
	        tabActivityBundle.putInt("section", -99);
	        
	        } else if (cadena.length==5) {
	        	
	            tab = Integer.parseInt(cadena[3]);
		        
		        int subtab = Integer.parseInt(cadena[4]);
	        	
	        	if(tab == TAB_ACTIVITY_EMMA && (subtab==1 || subtab==2 || subtab==3)){	            
		        	tabActivityBundle.putInt("section", subtab);
		        	action=subtab;
	        	}
	        	
	        	if(tab == TAB_ACTIVITY_DESTACADOS && (subtab==1 || subtab==2 || subtab==3 || subtab==4 || subtab==5)){
	        		tabActivityBundle.putInt("section", subtab);
		        	action=subtab;
	        	}
	        }
	        
	        // Unknown tab numbers, including 0 when the tag had another part count, open Home.
	        switch (tab) {
			case TAB_ACTIVITY_DESTACADOS:
				tabActivityBundle.putInt("id-element", TAB_ACTIVITY_DESTACADOS);
				break;
	
			case TAB_ACTIVITY_EMMA:
				tabActivityBundle.putInt("id-element", TAB_ACTIVITY_EMMA);
				break;
				
			case TAB_ACTIVITY_CERCA:
				tabActivityBundle.putInt("id-element", TAB_ACTIVITY_CERCA);
				break;
				
			default:
				tabActivityBundle.putInt("id-element", TAB_ACTIVITY_HOME);
				break;
			}
			
		} else if ( tag.equals(PUSH_NOTIFICATION_MY_PROFILE_NAME) ) {
			
			tabActivityBundle.putInt("option-id", PUSH_ACTION_MY_PROFILE);
			
		} else if ( tag.startsWith(PUSH_NOTIFICATION_OPEN_HOTEL_NAME) ) {
			
			tabActivityBundle.putInt("option-id", PUSH_ACTION_OPEN_HOTEL);
			// Everything after the prefix must be an integer; for example "hotel-id-123" gives
			// 123.
			String hotelID = tag.substring(PUSH_NOTIFICATION_OPEN_HOTEL_NAME.length(), tag.length());
			int hotel_id = Integer.valueOf(hotelID.toUpperCase());
			tabActivityBundle.putInt("id-element", hotel_id);
			
		} else if ( tag.equals(PUSH_NOTIFICATION_HERE_NOW_NAME) ) {
			
			tabActivityBundle.putInt("option-id", PUSH_ACTION_HERE_NOW);
			
		} else if ( tag.startsWith(PUSH_NOTIFICATION_SEARCH_LOCATION_NAME) ) {
			// "search-location-40.4,-3.7" gives "40.4" and "-3.7". Without a comma after at least
			// one character, none of the search keys are written.
			String coordinates = tag.substring(PUSH_NOTIFICATION_SEARCH_LOCATION_NAME.length(), tag.length());
			int index = coordinates.indexOf(",");
			if(index>0){
				String latitud = coordinates.substring(0,index);
				String longitud = coordinates.substring(index+1,coordinates.length());
				tabActivityBundle.putInt("option-id", PUSH_ACTION_SEARCH_LOCATION);
				tabActivityBundle.putString("latitud", latitud);
				tabActivityBundle.putString("longitud",longitud);
			}
			
		} else if ( tag.startsWith(PUSH_NOTIFICATION_SEARCH_LOCATION_TAG) ) {
			
			tabActivityBundle.putInt("option-id", PUSH_ACTION_SEARCH_TAG);
			
			// "search-city-madrid-3" gives tag "madrid" and days "3". A city containing '-' makes
			// more parts, so neither branch writes a tag.
			String [] cadena = tag.split("-");

	        if (cadena.length==3) {
	        
	        	tabActivityBundle.putString("tag", cadena[2]);
	        
	        } else if (cadena.length==4) {
	        	
	    		tabActivityBundle.putString("tag", cadena[2]);
	    		
	            tabActivityBundle.putString("days", cadena[3]);    
	        }
		}
		// Runs even when no prefix matched, using whatever keys the bundle already holds.
		startCustomActivity(tabActivityBundle);
	}

	@Override
	public void oneMMaWebviewClick(String url) {

	}
}
