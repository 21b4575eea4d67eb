/*
 * Logs a profile visit when the fragment is created. Once the activity exists, it runs the tab
 * animation, registers itself as the click listener for five rows found on the activity's view
 * tree, and reports an analytics event. A click builds the chosen screen and hands it to
 * GuiUtil.attachFragment; faq and help both reuse NavigatorFragment with different page arguments.
 */
package com.velnovan.byhours.gui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.emma.android.eMMa;

/**
 * Profile menu. Each row either pushes a fragment into R.id.TabsActivity_fragment or opens the walkthrough
 * activity.
 */
public class ProfileFragment extends Fragment implements OnClickListener {

	LinearLayout myBookings;
	LinearLayout myData;
	LinearLayout whatIs;
	LinearLayout faq;
	LinearLayout help;
	/**
	 * Holds the last fragment pushed by a click; the walkthrough row leaves it unchanged.
	 */
	Fragment fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new VisitProfileTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menuperfil, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GuiUtil.showTabsAnimation(getActivity());
		// initComponents looks the rows up through the activity, so it needs the fragment's view
		// attached, which is why it runs here and not in onCreateView.
		initComponents();

		// Reported each time the activity is created, after the rows are wired.
		eMMa.trackEvent(getActivity(), "YOUR_EMMA_EVENT_TOKEN");

	}

	private void initComponents() {
		myBookings = (LinearLayout) getActivity().findViewById(R.id.myBookings);
		myData = (LinearLayout) getActivity().findViewById(R.id.myData);
		whatIs = (LinearLayout) getActivity().findViewById(R.id.whatIs);
		faq = (LinearLayout) getActivity().findViewById(R.id.faq);
		help = (LinearLayout) getActivity().findViewById(R.id.help);

		myBookings.setOnClickListener(this);
		myData.setOnClickListener(this);
		whatIs.setOnClickListener(this);
		faq.setOnClickListener(this);
		help.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myBookings:
			fragment = new MyBooksListFragment();
			GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, fragment);
			break;
		case R.id.myData:
			fragment = new MyDataFragment();
			GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, fragment);
			break;
		case R.id.whatIs:
			startActivity(new Intent(getActivity(), WalkThroughActivity.class));
			break;
		case R.id.faq:
			fragment = newInstance("faq");
			GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, fragment);
			break;
		case R.id.help:
			fragment = newInstance("help");
			GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, fragment);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Stores a page string from resources under the "page" key. The "faq" literal passed by
	 * onClick selects faq_page; any other argument gets help_page.
	 */
	private NavigatorFragment newInstance(String type) {
		NavigatorFragment myFragment = new NavigatorFragment();
		Bundle args = new Bundle();
		String page;
		if (type == "faq")
			page = getActivity().getString(R.string.faq_page);
		else
			page = getActivity().getString(R.string.help_page);
		
		args.putString("page",page);
		myFragment.setArguments(args);
		return myFragment;
	}
	
	class VisitProfileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The visit is logged off the main thread, once per fragment creation.
			FlurryController.userEnterIn("Mi perfil");
			return null;
		}
	}

}
