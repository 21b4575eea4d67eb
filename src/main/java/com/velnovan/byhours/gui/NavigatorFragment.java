/*
 * Shows a web page inside a WebView with a progress dialog that covers loading. The page comes
 * from the "page" argument or, without arguments, from a fixed promo address. Any page string
 * containing "static" loads that promo address; any other page becomes a site path prefixed with
 * the device language. The dialog is dismissed when the page finishes, and again on pause or stop.
 * Getters and setters also hold a calendar fragment, a dialog-showing flag and the page type for
 * other code to read.
 */
package com.velnovan.byhours.gui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnovan.byhours.R;
import com.velnovan.byhours.ws.WSController;
import com.roomorama.caldroid.CaldroidFragment;

public class NavigatorFragment extends Fragment {

	WebView wv;
	WSController wscontroller;
	View mainView;
	ProgressDialog dialog;
	private CaldroidFragment dialogCaldroidFragment;
	private boolean isDialogShowing = false;

	/**
	 * The raw "page" argument, or "promo" when no arguments were given; exposed through
	 * getPageType.
	 */
	private String pageType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.webview_fragment, container, false);
		String page = "";
		if(getArguments()!= null){
			page = getArguments().getString("page");
			pageType = page;
		}else{
			page = "http://static.roomtime.example/aplicacion-movil/promo";
			pageType = "promo";
		}
		
		initWebView(mainView, page);
		
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initWebView(View mainView, String page) {
		wv = (WebView) mainView.findViewById(R.id.webview);

		// File access and plugins are off and JavaScript is on. Caching is disabled and the cache
		// is cleared, so each visit fetches the page fresh.
		wv.getSettings().setAllowFileAccess(false);
		wv.getSettings().setPluginState(WebSettings.PluginState.OFF);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setAppCacheEnabled(false);
		wv.clearCache(true);

		dialog = ProgressDialog.show(getActivity(), null, "cargando");

		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		// The standard progress view is replaced by a custom layout on a transparent window
		// background.
		dialog.setContentView(R.layout.kanguru_progress);
		dialog.show();
		
		wv.loadUrl(getWebViewUrl(page));

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

	}

	private String getWebViewUrl(String page) {

		// The default page contains "static", so it always resolves to the same fixed promo
		// address.
		if (page.contains("static")) {
			return "http://static.roomtime.example/aplicacion-movil/promo";
		} else {
			return getUrl(page);
		}

	}

	private String getUrl(String page) {
		// For language "en" and page "faq", the path becomes /en/faq followed by the app=android
		// query parameter.
		String locale = getResources().getConfiguration().locale.getLanguage();
		String byhoursUrl = "http://roomtime.example/" + locale + "/" + page
				+ "?app=android";
		return byhoursUrl;

	}

	public boolean isDialogShowing() {
		return isDialogShowing;
	}

	public void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}

	public CaldroidFragment getDialogCaldroidFragment() {
		return dialogCaldroidFragment;
	}

	public void setDialogCaldroidFragment(
			CaldroidFragment dialogCaldroidFragment) {
		this.dialogCaldroidFragment = dialogCaldroidFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here as well as on page finish keeps the dialog from outliving the visible
		// fragment if loading never completes.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public String getPageType(){
		return pageType;
	}

}
