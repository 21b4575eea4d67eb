/*
 * Creates a new centre-cropped ImageView for each page the ViewPager asks for and passes its URL
 * to the given ImageLoader. The view is removed again when the pager destroys the page. The
 * ImageView itself serves as the page key, which isViewFromObject compares by identity.
 */
package com.velnovan.byhours.custom;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pager adapter showing one image per URL. A null URL array gives no pages.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private String[] images;
	private Activity activity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImagePagerAdapter(String[] images, Activity activity,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.images = images;
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The pager only asks for positions below getCount, so images is non-null here.
		imageLoader.displayImage(images[position], imageView, options);
		// The view has to be in the container before it is returned; the pager finds it again
		// through isViewFromObject.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
