package com.velnovan.byhours.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.velnovan.byhours.R;

/**
 * Lets the user pick a time. It is started for result with request code 1 and answers RESULT_OK
 * with the time as "HH:mm" in the "result" extra, the form the search screens split on ":".
 */
public class TimePickerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_activity);

		final TimePicker timePicker = (TimePicker) findViewById(R.id.TimePickerActivity_timePicker);
		// The 24-hour view keeps the hour at 0 to 23, matching "HH".
		timePicker.setIs24HourView(true);

		Button btnOk = (Button) findViewById(R.id.TimePickerActivity_btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				// Zero padding keeps two digits, so hour 9 and minute 5 give "09:05".
				result.putExtra("result", String.format("%02d:%02d",
						timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
