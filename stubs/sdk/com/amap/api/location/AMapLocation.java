/* Stand-in for AMap's position (see AMapLocationClient): like AMap's, an android.location.Location. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
