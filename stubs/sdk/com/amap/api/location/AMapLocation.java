/* Stand-in for AMap's position (see AMapLocationClient): like AMap's, an android.location.Location. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** 0: a fix; AMap's failed fixes (no permission, no signal) carry a code and 0,0. The stand-in reports only fixes. */
	public int getErrorCode() {
		return 0;
	}
}
