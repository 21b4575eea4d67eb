// Stand-in for the maps API's GoogleMapOptions (made but not used by the app).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
