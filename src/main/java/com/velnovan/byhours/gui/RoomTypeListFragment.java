/*
 * Lists the room types of the hotel selected in HotelDataController and marks the one passed in as
 * "currentRoomType". A tap moves the check mark to that row. It then pops the top fragment from
 * the current stack and reattaches it with the chosen index as its new arguments, so that screen
 * can show the chosen room type.
 */
package com.velnovan.byhours.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.RoomTypeListAdapter;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.RoomType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class RoomTypeListFragment extends Fragment implements AdapterView.OnItemClickListener{

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView roomTypeListView;
	private RoomTypeListAdapter adapter;
	private ArrayList<RoomType> roomTypeList;
	private DisplayImageOptions options;
	/**
	 * Index into roomTypeList of the checked row. It defaults to 0 when no arguments were given.
	 */
	private int currentRoomType;
	
	public RoomTypeListFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// Bundle.getInt returns 0 when the key is missing, so a bundle without the key also
			// selects the first room type.
			currentRoomType = bundle.getInt("currentRoomType");
		}else currentRoomType = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.roomtype_list_fragment,container,false);

        roomTypeListView = (ListView) v.findViewById(R.id.RoomTypeListFragment_list);
       
        return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Get RoomType List from the current hotel data
		HotelData hotelData = HotelDataController.getInstance(getActivity()).getSelectedHotelData();
		// With no selected hotel, roomTypeList stays null and the adapter is built from null.
		if(hotelData !=null){
		roomTypeList = HotelDataController.getInstance(getActivity()).getSelectedHotelData().getRoomTypes();
		}
		//Options to be used when loading the list
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.fotocarga_around_me)
				.showImageForEmptyUri(R.drawable.fotocarga_around_me)
				.showImageOnFail(R.drawable.fotocarga_around_me)
				.cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer())
				.build();

		adapter = new RoomTypeListAdapter(getActivity(), R.layout.roomtype_list_item, roomTypeList, options);
		adapter.setSelectedItem(currentRoomType); //initial selected item
		roomTypeListView.setAdapter(adapter);
		roomTypeListView.setOnItemClickListener(this);
		// Keeps loading images while scrolling slowly, and pauses image loading during a fling.
		roomTypeListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		//Update current room type data and checkbox
		adapter.setSelectedItem(position);
		// Redraws the rows so that the old check mark is cleared and the new one shows.
		adapter.notifyDataSetChanged();
		//Update local data
		currentRoomType = position;
				
		//Show details fragment
		showHotelDetailsFragment();
	}

	private void showHotelDetailsFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("currentRoomType", currentRoomType);
		
		// Takes the fragment that opened this list off the current stack and gives it the index.
		// It is reattached without being pushed onto the stack again.
		Fragment fragment = LocalFragmentManager.getInstance(getActivity()).getFragmentStack(Constants.CURRENT).pop();
		fragment.setArguments(bundle);
		GuiUtil.attachFragmentWithoutSaving(getActivity(), R.id.TabsActivity_fragment, fragment,true);
	}
}
