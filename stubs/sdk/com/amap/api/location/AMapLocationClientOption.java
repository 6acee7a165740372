/* Stand-in for AMap's location options (see AMapLocationClient): the mode the app asks for. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/**
		 * Only Hight_Accuracy exists here. AMap's enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
