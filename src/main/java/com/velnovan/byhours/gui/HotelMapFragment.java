/*
 * Shows the selected hotel's name, star text and street above a map with a single marker at the
 * hotel's coordinates, with the same reservation footer and booking button as the description
 * screen. onCreateView finds the text views and wires the button. onActivityCreated reads the
 * "isInvalid" argument, chooses the footer, fills the text, then places the marker and moves the
 * camera, and onDestroyView removes the nested map fragment. Booking opens extras when the hotel
 * has any and customer info otherwise.
 */
package com.velnovan.byhours.gui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.MyBook;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * This class is the one who handle de Fragment where the map, the main information and the reservations
 * data is shown
 *
 */
public class HotelMapFragment extends Fragment implements View.OnClickListener
{

	/////	OPERATIONS	/////
	
	/**
	 * Fills this Fragment with the Hotel data (name,stars) and the Address
	 * @param address
	 * @param hotelName
	 * @param stars
	 */
	public void fillHotelInfo(String address, String hotelName, String stars)
	{
		// Only the address and hotel name come from the parameters. The star text is derived from
		// selectedHotel's star id, so selectedHotel must be set before this call.
		tvAddress.setText(address);
		tvHotelName.setText(hotelName);
		tvStars.setText(GuiUtil.selectStarsFromId(selectedHotel.getStar().getId()));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The visit is reported on a background thread, and no view is touched.
		new VisitHotelMapTask().execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.hotel_map_fragment, container, false);
		
		// Views are found on the freshly inflated view, so they exist before onActivityCreated
		// fills them.
		tvAddress = (TextView) v.findViewById(R.id.HotelMapFragment_address);
		tvStars = (TextView) v.findViewById(R.id.HotelMapFragment_stars);
		tvHotelName = (TextView) v.findViewById(R.id.HotelMapFragment_hotelName);
		
		btnBook = (Button) v.findViewById(R.id.ReservationFooter_btnReserve);
		
		btnBook.setOnClickListener(this);
		
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		
		// A missing bundle and a bundle without the "isInvalid" key both leave isInvalid false.
		if (bundle != null)
		{
			if (bundle.containsKey("isInvalid"))
			{
				isInvalid = bundle.getBoolean("isInvalid");				
			}
			else
			{
				isInvalid = false;
			}
		}
		else
		{
			isInvalid = false;
		}
		
		// The footer check reads the selected hotel data straight from the controller, because
		// selectedHotel is assigned only further down.
		if(HotelDataController.getInstance(getActivity()).getSelectedHotelData().getRoomTypes() == null || 
				HotelDataController.getInstance(getActivity()).getSelectedHotelData().getRoomTypes().isEmpty() || isInvalid)
		{
			GuiUtil.showNoRoomsAvailableFooter(getView());
		}
		else
		{
			GuiUtil.fillReservationFooter(getView(),HotelDataController.getInstance(getActivity()).getCurrentReservation());
		}
		
		// The marker is given an empty title.
		String markerTitle = "";

		// selectedHotel comes from getSelectedHotel, while the footer check above used
		// getSelectedHotelData.
		selectedHotel = HotelDataController.getInstance(getActivity()).getSelectedHotel();
		
		this.fillHotelInfo(selectedHotel.getHotel().getStreet(),selectedHotel.getHotel().getName(),selectedHotel.getStar().getList_name());
		
		LatLng hotelCoordenate = new LatLng(selectedHotel.getHotel().getLat(),selectedHotel.getHotel().getLongitude());
		
		// The map lives in a fragment inflated from this fragment's layout, which support-v4 19.1
		// adds to the activity's fragment manager, so it is looked up there.
		map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.HotelMapFragment_map)).getMap();
		// The marker sits at the hotel's latitude and longitude and uses the pino drawable as its
		// icon.
		Marker hotel = map.addMarker(new MarkerOptions().position(hotelCoordenate).title(markerTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.pino)));
		
		// The camera jumps, without animation, to zoom level 15 centred on the marker's position.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(hotel.getPosition(),15));
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.ReservationFooter_btnReserve:
			// The extras step is shown only when selectedHotel lists at least one extra; otherwise
			// booking goes to customer info.
			if(this.hasExtras())
				this.showExtrasFragment();
			else
				this.showCustomerInfoFragment();
			break;
		}
	}
	
	/**
	 * Removes the map fragment when this Fragment's view is destroyed.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try 
		{
			// The nested map fragment is removed from the same fragment manager where
			// onActivityCreated found it, so that re-inflating this layout does not meet a map
			// fragment with the same id still registered.
			Fragment aMapFragment = 
					
					getFragmentManager().findFragmentById(R.id.HotelMapFragment_map);
			
			FragmentTransaction aFragmentTransaction = 
					getFragmentManager().beginTransaction();
			
			aFragmentTransaction.remove(aMapFragment);
			aFragmentTransaction.commit();
		}
		catch (Exception aException)
		{
			aException.printStackTrace();
		}
	}

	/**
	 * Goes to extras Fragment
	 */
	private void showExtrasFragment()
	{
		Fragment extrasFragment = new ExtrasFragment();
		GuiUtil.attachFragment(this.getActivity(),R.id.TabsActivity_fragment,extrasFragment);
	}

	/**
	 * Goes to the CustomerInfo Fragment
	 */
	private void showCustomerInfoFragment()
	{
		Fragment customerInfoFragment = new CustomerInfoFragment();
		GuiUtil.attachFragment(this.getActivity(),R.id.TabsActivity_fragment,customerInfoFragment);
	}
	
	/**
	 * Checks whether the hotel offers extras
	 * @return true if the hotel has at least one extra
	 */
	public boolean hasExtras()
	{
		// This depends on selectedHotel, which is set in onActivityCreated, and it treats null and
		// empty extras alike as none.
		return this.selectedHotel.getExtras()!=null && !this.selectedHotel.getExtras().isEmpty();
	}
	
	/////	ATTRIBUTES	/////
	
	private boolean isInvalid;
	private TextView tvHotelName;
	private TextView tvStars;
	private Button btnBook;
	private TextView tvAddress;
	private MyBook myBook;
	
	private HotelData selectedHotel;
	private boolean fromMyBooks;
	private GoogleMap map;

	
	/**
	 * This task only reports the "Mapa hotel" screen name to FlurryController on a background
	 * thread and returns nothing.
	 */
	class VisitHotelMapTask extends AsyncTask<Void, Void, Void>  
	{
		@Override
		protected Void doInBackground(Void... voids)
		{

			FlurryController.userEnterIn("Mapa hotel");
			return null;
		}
	}
}
