// Stand-in for the AMap location SDK, which needs a device and AMap's servers: no fix comes by itself; a test or the
// example gives one with AMapLocationClient.deliver, which reaches every started client's listener.
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
	private static final List<AMapLocationClient> started = new ArrayList<>();
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public static void deliver(AMapLocation location) {
		for (AMapLocationClient c : new ArrayList<>(started)) c.listener.onLocationChanged(location);
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started.add(this);
	}

	public void stopLocation() {
		started.remove(this);
	}

	public void onDestroy() {
		stopLocation();
	}
}
