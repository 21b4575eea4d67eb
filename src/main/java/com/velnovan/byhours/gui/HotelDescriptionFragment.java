/*
 * Shows the details of the hotel selected in HotelDataController: name, star text, street, HTML
 * description, a row of service icons and a swipeable photo pager with a circle indicator, plus a
 * reservation footer. onCreate builds the image display options and starts a background task that
 * reports the screen visit. onActivityCreated then looks up the views, reads the selected hotel
 * data and the "isInvalid" argument, sets up the pager, fills the text and icons, and picks which
 * footer to show. The booking button opens the extras screen when the hotel has extras and the
 * customer info screen otherwise.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.ImagePagerAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.Service;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class shows the Hotel description (aditional informacion that the Hotel Presents, a short description
 * of the Hotel and a Slide Show)
 */
public class HotelDescriptionFragment extends Fragment implements View.OnClickListener
{
	/////	OPERATIONS	/////
	
	/**
	 * Fills de Fragment with the Hotel information
	 */
	private void fillHotelInfo()
	{
		// This relies on onActivityCreated having assigned the text views and hotelData first, and
		// it is called only from there.
		this.tvHotelName.setText(hotelData.getHotel().getName());
		this.tvStars.setText(GuiUtil.selectStarsFromId(hotelData.getStar().getId()));
		this.tvHotelAddress.setText(this.hotelData.getHotel().getStreet());	
		// The description is parsed as HTML, so its markup becomes styled text instead of showing
		// as raw tags.
		tvDesc.setText(Html.fromHtml(hotelData.getHotel().getDescription()));

		// The service icons need the inflated view and the activity field, and both are ready by
		// the time this runs.
		showAvailableServices();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		// These are the options for the pager images. Empty URIs and failed loads both show the
		// same placeholder, images are cached on disk and downsampled by a power of two, they are
		// decoded as RGB_565 (two bytes per pixel instead of four for ARGB_8888), and they fade in
		// over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.fotocarga)
		.showImageOnFail(R.drawable.fotocarga)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		// The visit is reported off the main thread, and the task returns nothing and updates no
		// views.
		new VisitHotelDescriptionTask().execute();
		
	}
	
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.hotel_description_fragment, container, false);
		
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up here rather than in onCreateView, so every method that touches them
		// must run after this point.
		tvHotelName = (TextView) getView().findViewById(R.id.HotelDescFragment_hotelName);			
		tvDesc = (TextView) getView().findViewById(R.id.HotelDescFragment_descriptionTextView);
		tvStars = (TextView) getView().findViewById(R.id.HotelDescFragment_stars);
		tvHotelAddress = (TextView) getView().findViewById(R.id.HotelDescFragment_hotelAddress);

		btnBook = (Button)getView().findViewById(R.id.ReservationFooter_btnReserve);
		btnBook.setOnClickListener(this);

	

		// activity must be set before the pager adapter is built with it and before
		// showAvailableServices asks it for the inflater service.
		this.activity = getActivity();
		hotelData = HotelDataController.getInstance(activity).getSelectedHotelData();
		
		// Show Slide Show Images
		String[] imageUrls = this.getImageUrls();
		// The pager gets one page per URL from getImageUrls, which returns null when hotelData or
		// its image list is null.
		pager  = (ViewPager) getView().findViewById(R.id.HotelDescFragment_pager);		
		pager.setAdapter(new ImagePagerAdapter(imageUrls, activity, imageLoader, options));
		pager.setCurrentItem(0);
		
		// Once bound to the pager, the indicator follows its pages and swipes.
		mIndicator = (CirclePageIndicator)getView().findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);

		// A missing bundle leaves isInvalid false, so only the room type check decides the footer.
		Bundle bundle = getArguments();
		
		if (bundle != null)
		{
			isInvalid = bundle.getBoolean("isInvalid");
		}
		else
		{
			isInvalid = false;
		}
		
		fillHotelInfo();

		// The no-rooms footer is shown when the room type list is null or empty, or when the
		// caller passed isInvalid as true. Otherwise the footer is filled from the controller's
		// current reservation.
		if(hotelData.getRoomTypes() == null || hotelData.getRoomTypes().isEmpty() || isInvalid)
		{
			GuiUtil.showNoRoomsAvailableFooter(getView());
		}
		else
		{
			GuiUtil.fillReservationFooter(getView(),HotelDataController.getInstance(getActivity()).getCurrentReservation());
		}
	}
	
	/**
	 * 
	 * @description This method show icons for the available services for the Hotel
	 */
	public void showAvailableServices()
	{
		// Every service is counted, including ids outside 1 to 12 that get no icon, so such ids
		// still push later icons toward the second row.
		int servicesCount = 0;
		Service service;
		
		ImageView serviceImg;
		// These two rows hold the icons: the first receives the first eight services, and the
		// second receives all the rest, so the ninth service is the first to land in the second
		// row.
		LinearLayout servicesFirstContainer = (LinearLayout) getView().findViewById(R.id.HotelDescFragment_servicesFirstContainer);
		LinearLayout servicesSecondContainer = (LinearLayout) getView().findViewById(R.id.HotelDescFragment_servicesSecondContainer);
		ArrayList<Service> services = hotelData.getService();
		LinearLayout container = servicesFirstContainer;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (services != null && !services.isEmpty())
		{
			for (Iterator<Service> it = services.iterator(); it.hasNext();)
			{
				// Inflating with the row as parent but attachToRoot false gives the ImageView that
				// row's layout params, and the view is added only when the id matches a case.
				serviceImg = (ImageView) inflater.inflate(R.layout.service_item, container, false);
				service = it.next();
				// Service ids arrive as strings, and Integer.valueOf throws NumberFormatException
				// on a non-numeric id.
				int id = Integer.valueOf(service.getId());
				// Each id from 1 to 12 maps to one drawable. Any other id falls through the
				// switch, and its inflated view is never added.
				switch(id)
				{
				case 1:
					serviceImg.setImageResource(R.drawable.wifi);
					container.addView(serviceImg);
					break;
				case 2:
					serviceImg.setImageResource(R.drawable.meeting);
					container.addView(serviceImg);
					break;
				case 3:
					serviceImg.setImageResource(R.drawable.parking_serv);
					container.addView(serviceImg);
					break;
				case 4:
					serviceImg.setImageResource(R.drawable.airport);
					container.addView(serviceImg);
					break;
				case 5:
					serviceImg.setImageResource(R.drawable.gym);
					container.addView(serviceImg);
					break;
				case 6:
					serviceImg.setImageResource(R.drawable.restaurant);
					container.addView(serviceImg);
					break;
				case 7:
					serviceImg.setImageResource(R.drawable.spa);
					container.addView(serviceImg);
					break;
				case 8: 
					serviceImg.setImageResource(R.drawable.pool);
					container.addView(serviceImg);
					break;
				case 9: 
					serviceImg.setImageResource(R.drawable.pet);
					container.addView(serviceImg);
					break;
				case 10: 
					serviceImg.setImageResource(R.drawable.adapted);
					container.addView(serviceImg);
					break;
				case 11: 
					serviceImg.setImageResource(R.drawable.pool_out);
					container.addView(serviceImg);
					break;
				case 12: 
					serviceImg.setImageResource(R.drawable.roomservice);
					container.addView(serviceImg);
					break;
				}
				// After eight services the icons go to the second row
				if(++servicesCount >= 8)
					container = servicesSecondContainer;
			}
		}
	}
	/**
	 * 
	 * @description This method get the image URLS 
	 */
	public String[] getImageUrls()
	{
		// The result stays null when there is no hotel data or image list. Otherwise it has the
		// same length and order as the image list, holding each image's lightbox name.
		String[] imageUrls = null;
		
		if (hotelData != null && hotelData.getImages() != null)
		{	
			imageUrls = new String[hotelData.getImages().size()];
			for (int i = 0; i < hotelData.getImages().size(); i++)
			{
				if (i == 0)
					imageUrls[i] = hotelData.getImages().get(i).getName__lightbox();
				
				else if (i == 1)
					imageUrls[i] = hotelData.getImages().get(i).getName__lightbox();
				
				else
				{
					imageUrls[i] = hotelData.getImages().get(i).getName__lightbox();
				}
				System.out.println("URLS" + imageUrls[i]);
			}
		}
		
		return imageUrls;
	}
	
	@Override
	public void onClick(View view)
	{
		// Only the booking button is registered with this listener, and any other view id does
		// nothing.
		switch (view.getId())
		{
		case R.id.ReservationFooter_btnReserve:
			// The extras step is shown only when the hotel lists at least one extra; otherwise
			// booking goes straight to customer info.
			if(this.hasExtras())
				this.showExtrasFragment();
			else
				this.showCustomerInfoFragment();
			break;
		}
	}
	
	/**
	 * Get in the extras Fragment
	 */
	private void showExtrasFragment()
	{
		Fragment extrasFragment = new ExtrasFragment();
		// Both navigation methods swap the shown fragment in the TabsActivity_fragment container
		// through GuiUtil.attachFragment.
		GuiUtil.attachFragment(this.getActivity(),R.id.TabsActivity_fragment,extrasFragment);
	}
	
	/**
	 * Get in the CustomerInfo Fragment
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
		// This needs hotelData, which is assigned in onActivityCreated, and it treats null and
		// empty extras alike as none.
		return hotelData.getExtras()!=null && !hotelData.getExtras().isEmpty();
	}
	
	/////	ATTRIBUTES	/////
	
	private HotelData hotelData;

	public ViewPager pager;
	public Activity activity;
	public DisplayImageOptions options;
	/**
	 * This shared ImageLoader instance is handed, together with options, to each page of the pager
	 * adapter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CirclePageIndicator mIndicator;
	/**
	 * This is read from the "isInvalid" argument; when true, the footer shows no rooms even if
	 * room types exist.
	 */
	private boolean isInvalid;
	private TextView tvStars;
	private TextView tvDesc;
	private Button btnBook;
	private TextView tvHotelName;
	private TextView tvHotelAddress;
	
	
	/**
	 * This task only reports the "Descripción hotel" screen name to FlurryController on a
	 * background thread.
	 */
	class VisitHotelDescriptionTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... voids)
		{

			FlurryController.userEnterIn("Descripci\u00f3n hotel");
			return null;
		}
	}
}
