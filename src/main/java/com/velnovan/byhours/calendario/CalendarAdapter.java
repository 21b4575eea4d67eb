package com.velnovan.byhours.calendario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnovan.byhours.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Day cells of the month the shared calendar is on, in weeks starting on Sunday (the order of
 * days_array). Leading cells before the 1st are empty. The calendar's own day starts selected;
 * days that cannot be chosen (before today, or outside start-end when given) are shown disabled.
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Calendar calendar;
	private ArrayList<String> days = new ArrayList<String>();
	private CalendarItem selected;
	private CalendarItem start, end;

	public CalendarAdapter(Context context, Calendar calendar) {
		this.context = context;
		this.calendar = calendar;
		// Selected starts on the calendar's own day, with the month 0-based as Calendar returns
		// it.
		selected = new CalendarItem(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Without start and end, days before today are disabled and end stays null, so there is no
		// upper limit.
		Calendar today = Calendar.getInstance();
		start = new CalendarItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * start and end are "year-month-day" with a one-based month, as CalendarView reads them.
	 */
	public CalendarAdapter(Context context, Calendar calendar, String start, String end) {
		this(context, calendar);
		this.start = parse(start);
		this.end = parse(end);
	}

	/**
	 * Three dash-separated numbers are required; otherwise it throws. A month part of 3 becomes 2,
	 * matching Calendar's 0-based months.
	 */
	private CalendarItem parse(String date) {
		String[] parts = date.split("-");
		return new CalendarItem(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1,
				Integer.valueOf(parts[2]));
	}

	/**
	 * The constructors do not fill days, so this must be called first and again after the calendar
	 * changes month.
	 */
	public void refreshDays() {
		days.clear();
		// This is a clone so that setting day 1 does not move the shared calendar.
		Calendar first = (Calendar) calendar.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar.SUNDAY is 1, so a month starting on Sunday has no empty cell and Saturday six.
		int empty = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < empty; i++) {
			days.add("");
		}
		// The actual maximum follows the month's length, 28 to 31, including leap Februaries.
		int lastDay = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= lastDay; day++) {
			days.add(String.valueOf(day));
		}
		notifyDataSetChanged();
	}

	public void setSelected(int year, int month, int day) {
		selected = new CalendarItem(year, month, day);
		notifyDataSetChanged();
	}

	public CalendarItem getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.day_item, parent, false);
		}
		TextView dayView = (TextView) view.findViewById(R.id.date);
		String text = days.get(position);
		dayView.setText(text);
		// Colours are reset on every call because a recycled view keeps the previous cell's
		// colours.
		dayView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		dayView.setTextColor(context.getResources().getColor(R.color.dark_blue_label));
		// Empty leading cells get no date, so they are never selected or disabled.
		if (!"".equals(text)) {
			CalendarItem item = new CalendarItem(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), Integer.valueOf(text));
			// The selected day is highlighted even if it falls outside start and end.
			if (item.compareTo(selected) == 0) {
				dayView.setBackgroundColor(context.getResources().getColor(R.color.orange_btn));
				dayView.setTextColor(context.getResources().getColor(R.color.white));
			} else if (item.compareTo(start) < 0 || (end != null && item.compareTo(end) > 0)) {
				dayView.setTextColor(context.getResources().getColor(R.color.disabled_gray_label));
			}
		}
		return view;
	}

	public static class CalendarItem {

		public int year, month, day;

		public CalendarItem(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		/**
		 * Month and day are below 100, so the packed number orders by year, then month, then day;
		 * month 2 day 9 gives 209 and month 1 day 31 gives 131.
		 */
		int compareTo(CalendarItem other) {
			return (year * 10000 + month * 100 + day)
					- (other.year * 10000 + other.month * 100 + other.day);
		}
	}
}
