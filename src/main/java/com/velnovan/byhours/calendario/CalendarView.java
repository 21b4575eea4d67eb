/*
 * Shows a month calendar inside a fragment, lets the user page through months with arrow buttons
 * or horizontal flings and pick a day, then hands that day back to the fragment beneath it. The
 * shared calendar field holds the displayed month. onNextMonth and onPreviousMonth move it to day
 * 1 of the neighbouring month, and updateCurrentMonth redraws the adapter and header from it. When
 * arguments carry start and end strings, initIntervals limits selectable days to that range;
 * otherwise taps are checked against the present moment. The OK button pops the top fragment from
 * the stack that LocalFragmentManager returns for Constants.CURRENT, writes the chosen date into
 * it if it is one of four known search fragments, and shows the tab bar again.
 */
package com.velnovan.byhours.calendario;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.AroundMeFragment;
import com.velnovan.byhours.gui.DestacadosSearchFragment;
import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.PromosSearchFragment;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.LocalFragmentManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;

public class CalendarView extends Fragment {

	private TextView dayView, currentMonth;
	private ViewSwitcher calendarSwitcher;

	private CalendarAdapter calendarAdapter;

	/**
	 * Switched on only by initIntervals; when true, DayItemClickListener checks taps against
	 * startTime and endTime instead of the present moment.
	 */
	public boolean useIntervals = false;
	/**
	 * Interval bounds built by initIntervals from the argument strings; they stay null when the
	 * fragment has no arguments.
	 */
	public Time startTime, endTime;
	
	
	/**
	 * Holds the displayed month and is changed in place by the month handlers, the swipe gesture
	 * and the OK button, so every reader sees the latest value.
	 */
	protected final Calendar calendar = Calendar.getInstance();
	private final Locale locale = Locale.getDefault();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.calendar, null);
		GridView calendarDayGrid = (GridView) layout
				.findViewById(R.id.calendar_days_grid);

		final GestureDetector swipeGesture = new GestureDetector(getActivity(), new SwipeGesture(getActivity()));
		final GridView calendarGrid = (GridView) layout
				.findViewById(R.id.calendar_grid);
		calendarSwitcher = (ViewSwitcher) layout
				.findViewById(R.id.calendar_switcher);
		currentMonth = (TextView) layout.findViewById(R.id.current_month);
		
		// Arguments, when present, must carry both the start and end keys, since initIntervals
		// reads them without checks.
		Bundle args = getArguments(); 
		if(args!=null){
			initIntervals(args);
		}else{
			calendarAdapter = new CalendarAdapter(getActivity(), calendar);
		}
		
		// Needs calendarAdapter and currentMonth already assigned, which is why it follows the
		// adapter branch and the findViewById calls.
		updateCurrentMonth();

		ImageView nextMonth = (ImageView) layout.findViewById(R.id.next_month);
		nextMonth.setOnClickListener(new NextMonthClickListener());

		ImageView prevMonth = (ImageView) layout
				.findViewById(R.id.previous_month);
		prevMonth.setOnClickListener(new PreviousMonthClickListener());

		calendarGrid.setOnItemClickListener(new DayItemClickListener());
		
		TextView tx_fecha = (TextView) layout.findViewById(R.id.txt_fecha);
		// Same id as currentMonth, so this is the month header view again and the bold font
		// applies to it.
		TextView tx_current = (TextView) layout.findViewById(R.id.current_month);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GothamRnd-Bold.otf");
		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GothamRnd-Medium_0.otf");
		tx_fecha.setTypeface(font2); 
		tx_current.setTypeface(font); 
		
		Button btn_ok = (Button) layout.findViewById(R.id.btn_ok_cal);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pop removes the fragment that was showing before the calendar, and throws
				// EmptyStackException on an empty stack. If the popped fragment matches none of
				// the four types below, nothing else happens.
				Stack<Fragment> fragmentStack = LocalFragmentManager.
							getInstance(getActivity()).getFragmentStack(Constants.CURRENT);
	        	Fragment higherFragment = fragmentStack.pop();
	        	
	        	// This copies the reference only: calendario is the calendar field itself, so
	        	// setting it here also moves the month this view shows.
	        	Calendar calendario = calendar;
	        	CalendarAdapter.CalendarItem selectedItem = null;
	        	// getSelected must return a day chosen earlier through DayItemClickListener,
	        	// because its fields are read directly.
	        	selectedItem = calendarAdapter.getSelected();
	        	int year = selectedItem.year;
	        	int month = selectedItem.month;
	        	int monthDayNumber = selectedItem.day;
	        	
	        	Time day = new Time();
				day.set(monthDayNumber,month,year);
				// Converting the chosen day to milliseconds lets Calendar derive the day of week
				// along with the month, day and year read below.
				calendario.setTimeInMillis(day.toMillis(false));
	        	
				//Setear en el fragment la fecha del calendario seleccinada, solamente.
	        	calendario.get(Calendar.DAY_OF_WEEK);
	        	// Each branch copies the same five date values into its fragment. The first three
	        	// also reapply their searchable times and reattach the fragment in the tab
	        	// container, while AroundMeFragment is not reattached and gets hideCalendar
	        	// instead.
	        	if(higherFragment instanceof HomeFragment){
	        		((HomeFragment) higherFragment).setMonth(calendario.get(Calendar.MONTH));
	        		((HomeFragment) higherFragment).setMonthday(calendario.get(Calendar.DAY_OF_MONTH));
	        		((HomeFragment) higherFragment).setWeek(calendario.get(Calendar.DAY_OF_WEEK));
	        		((HomeFragment) higherFragment).setYear(calendario.get(Calendar.YEAR));
	        		((HomeFragment) higherFragment).setModifydate(true);	        		
	        		
	        		((HomeFragment) higherFragment).setSearchableTimes(((HomeFragment) higherFragment).getSearchableTimes());
	        		
	        		// Mostrar los tabs por animation
	        		GuiUtil.showTabsAnimation(getActivity());
	        		GuiUtil.attachFragmentWithoutSaving(getActivity(), R.id.TabsActivity_fragment, higherFragment);
	        		
	        	}else if(higherFragment instanceof DestacadosSearchFragment){
	        		((DestacadosSearchFragment) higherFragment).setMonth(calendario.get(Calendar.MONTH));
	        		((DestacadosSearchFragment) higherFragment).setMonthday(calendario.get(Calendar.DAY_OF_MONTH));
	        		((DestacadosSearchFragment) higherFragment).setWeek(calendario.get(Calendar.DAY_OF_WEEK));
	        		((DestacadosSearchFragment) higherFragment).setYear(calendario.get(Calendar.YEAR));
	        		((DestacadosSearchFragment) higherFragment).setModifydate(true);

	        		
	        		((DestacadosSearchFragment) higherFragment).setSearchableTimes(((DestacadosSearchFragment) higherFragment).getSearchableTimes());
	        		// Mostrar los tabs por animation
	        		GuiUtil.showTabsAnimation(getActivity());
	        		GuiUtil.attachFragmentWithoutSaving(getActivity(), R.id.TabsActivity_fragment, higherFragment);
	        		
	        	}else if(higherFragment instanceof PromosSearchFragment){
	        		((PromosSearchFragment) higherFragment).setMonth(calendario.get(Calendar.MONTH));
	        		((PromosSearchFragment) higherFragment).setMonthday(calendario.get(Calendar.DAY_OF_MONTH));
	        		((PromosSearchFragment) higherFragment).setWeek(calendario.get(Calendar.DAY_OF_WEEK));
	        		((PromosSearchFragment) higherFragment).setYear(calendario.get(Calendar.YEAR));
	        		((PromosSearchFragment) higherFragment).setModifydate(true);

	        		
	        		((PromosSearchFragment) higherFragment).setSearchableTimes(((PromosSearchFragment) higherFragment).getSearchableTimes());
	        		// Mostrar los tabs por animation
	        		GuiUtil.showTabsAnimation(getActivity());
	        		GuiUtil.attachFragmentWithoutSaving(getActivity(), R.id.TabsActivity_fragment, higherFragment);
	        		
	        	}else if(higherFragment instanceof AroundMeFragment){ 
	        		((AroundMeFragment) higherFragment).setMonth(calendario.get(Calendar.MONTH));
	        		((AroundMeFragment) higherFragment).setMonthday(calendario.get(Calendar.DAY_OF_MONTH));
	        		((AroundMeFragment) higherFragment).setWeek(calendario.get(Calendar.DAY_OF_WEEK));
	        		((AroundMeFragment) higherFragment).setYear(calendario.get(Calendar.YEAR));
	        		((AroundMeFragment) higherFragment).setModifydate(true);

	        		// Mostrar los tabs por animation
	        		GuiUtil.showTabsAnimation(getActivity());
	        		((AroundMeFragment) higherFragment).hideCalendar();
	        	}
			}
		});
		calendarGrid.setAdapter(calendarAdapter);
		// Touch events on the day grid go through the gesture detector so horizontal flings change
		// the month; the detector's return value decides whether the event counts as consumed.
		calendarGrid.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return swipeGesture.onTouchEvent(event);
			}
		});

		// Weekday header row, filled from the days_array string resource with one day_item cell
		// per entry.
		calendarDayGrid.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.day_item, getResources().getStringArray(
						R.array.days_array)));
		
		// Tabs are hidden while the calendar is showing; the OK handler shows them again.
		GuiUtil.hideTabsAnimation(getActivity());
		return layout;
	}

	/**
	 * Expects start and end as three hyphen-separated integers: year, then a 1-based month, then
	 * the day. A missing key gives a NullPointerException, a non-number a NumberFormatException,
	 * and fewer than three parts an ArrayIndexOutOfBoundsException.
	 */
	private void initIntervals(Bundle bundle) {
		
		String[] start = bundle.getString("start").split("-");
		int startYear = Integer.valueOf(start[0]);
		int startMonth = Integer.valueOf(start[1]);
		int startDay = Integer.valueOf(start[2]);
		
		String[] end = bundle.getString("end").split("-");
		int endYear = Integer.valueOf(end[0]);
		int endMonth = Integer.valueOf(end[1]);
		int endDay = Integer.valueOf(end[2]);
		
		
		startTime = new Time();
		// startTime and endTime keep the 1-based month from the string unchanged;
		// DayItemClickListener adds 1 to the Calendar month before comparing, so both sides use
		// the same numbering.
		startTime.set(startDay,startMonth,startYear);
		endTime = new Time();
		endTime.set(endDay,endMonth,endYear);
		
		useIntervals = true;
		
		// Calendar months are 0-based, so a month part of 3 becomes 2, which opens the view on the
		// interval's first month.
		calendar.set(startYear, startMonth-1, startDay);
		
		// The adapter also receives the raw start and end strings unparsed.
		calendarAdapter = new CalendarAdapter(getActivity(), calendar,
				bundle.getString("start"), bundle.getString("end"));
	}

	

	/**
	 * Rebuilds the adapter's days, then writes the full month name in the default locale through
	 * the %tB conversion, followed by a space and the year.
	 */
	protected void updateCurrentMonth() {
		calendarAdapter.refreshDays();
		currentMonth.setText(String.format(locale, "%tB", calendar) + " "
				+ calendar.get(Calendar.YEAR));
	}

	/**
	 * Set the current calendar view to the next month
	 */
	protected final void onNextMonth() {
		// Animations are set before showNext so the new grid slides in from the right;
		// onPreviousMonth mirrors this with left-side animations.
		calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_right);
		calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_left);
		calendarSwitcher.showNext();

		// December wraps to January of the next year; in both branches the day is reset to 1 so
		// the month change cannot overflow from a day such as 31.
		if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER)
			calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		else
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);

		// Runs after the calendar has moved, so the days and the header reflect the new month.
		updateCurrentMonth();
	}

	/**
	 * Set the current calendar view to the previous month
	 */
	protected final void onPreviousMonth() {
		calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_left);
		calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_right);
		calendarSwitcher.showPrevious();

		// January wraps to December of the previous year; in both branches the day is reset to 1.
		if (calendar.get(Calendar.MONTH) == Calendar.JANUARY)
			calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 1);
		else
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);

		updateCurrentMonth();
	}

	/**
	 * Marks a tapped day as selected when it falls inside the allowed range; taps outside the
	 * range are ignored silently.
	 */
	private final class DayItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView dayView = (TextView) view.findViewById(R.id.date);
			CharSequence cs = dayView.getText();
			// Blank padding cells have empty text and are skipped; any other text must parse as an
			// integer day.
			if (cs != null) {
				if (!"".equals(cs)) {
					
					Time currentTime = new Time();
					currentTime.setToNow();
					// Clearing the time fields leaves only the date, so the comparison goes by
					// date rather than by time of day.
					currentTime.hour=0;
					currentTime.minute=0;
					currentTime.second=0;
					
					// Year and month come from the displayed calendar; the cell supplies only the
					// day number.
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int monthDayNumber = Integer.valueOf(String.valueOf(cs));
					
					Time day = new Time();
					// month+1 matches the 1-based months kept in startTime and endTime.
					day.set(monthDayNumber,month+1,year);
					day.hour=0;
					day.minute=0;
					day.second=0;
					
					// With intervals, both bounds are inclusive; otherwise the day must not
					// compare earlier than currentTime.
					if(useIntervals){
						if(Time.compare(day,startTime)>=0 && Time.compare(day, endTime)<=0)
							calendarAdapter.setSelected(year,month,monthDayNumber);
					}else{
						if(Time.compare(day,currentTime)>=0)
							calendarAdapter.setSelected(year,month,monthDayNumber);
					}
				}
			}
		}
	}

	private final class NextMonthClickListener implements
			View.OnClickListener {

		public void onClick(View v) {
			onNextMonth();
		}
	}

	private final class PreviousMonthClickListener implements
			View.OnClickListener {

		public void onClick(View v) {
			onPreviousMonth();
		}
	}

	
	/**
	 * Turns horizontal flings into month changes, using density-scaled thresholds from
	 * ViewConfiguration.
	 */
	private final class SwipeGesture extends GestureDetector.SimpleOnGestureListener {
		private final int swipeMinDistance;
		private final int swipeThresholdVelocity;

		public SwipeGesture(Context context) {
			final ViewConfiguration vc = ViewConfiguration.get(context);
			// Touch slop serves as the minimum horizontal travel and the minimum fling velocity as
			// the speed threshold, both in pixels for this screen.
			swipeMinDistance = vc.getScaledTouchSlop();
			swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {
			// A fling whose end point lies left of its start shows the next month, and the reverse
			// shows the previous one. Only X positions and velocityX are checked, so vertical
			// motion never triggers a change.
			if (e1.getX() - e2.getX() > swipeMinDistance
					&& Math.abs(velocityX) > swipeThresholdVelocity) {
				onNextMonth();
			} else if (e2.getX() - e1.getX() > swipeMinDistance
					&& Math.abs(velocityX) > swipeThresholdVelocity) {
				onPreviousMonth();
			}
			// Returning false reports the fling to the detector as not consumed.
			return false;
		}
	}
}
