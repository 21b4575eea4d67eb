// Stand-in for the eMMa SDK's web view click callback interface.
package com.emma.android;

public interface eMMaWebViewInterface {

    void oneMMaWebviewClick(String url);
}
