// Stand-in for the eMMa SDK's promo tab callback interface.
package com.emma.android;

public interface eMMaPromoFragmentInterface {

    void onAddeMMaTab(String url, String title, String showTab);
}
