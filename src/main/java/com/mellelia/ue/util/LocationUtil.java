/*
 * Computes distances between coordinates and reads the device position through Android's
 * LocationManager. getLocation keeps the manager in a static field that removeUpdata reuses, and
 * removeUpdata creates one itself if getLocation never ran, so updates registered with a listener
 * can later be removed. A last-known network fix is copied into the public latitude and longitude
 * fields; without one, fixes reach only the caller's listener and the fields keep their previous
 * values.
 */
package com.mellelia.ue.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationUtil {

  private static LocationManager locationmanager;
  public static double latitude = 0.0;
  public static double longitude = 0.0;
  /**
   * Equatorial Earth radius in metres; gps2m scales the central angle by it.
   */
  private static final double EARTH_RADIUS = 6378137.0;

  /**
   * 通过经纬度获取距离(单位：米)
   */
  public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
    double radLat1 = (lat_a * Math.PI / 180.0);
    double radLat2 = (lat_b * Math.PI / 180.0);
    double a = radLat1 - radLat2;
    double b = (lng_a - lng_b) * Math.PI / 180.0;
    // Haversine central angle in radians. Example: (0,0) to (0,1) gives b = 0.0174533 and s =
    // 0.0174533, which times the radius is about 111319.49 m.
    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
        + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
    s = s * EARTH_RADIUS;
    // Rounds to four decimal places, a tenth of a millimetre.
    s = Math.round(s * 10000) / 10000.0;
    return s;
  }

  /**
   * 获取经纬度：优先使用网络定位的最后位置，没有时请求网络和GPS定位更新
   */
  public static void getLocation(final Context context, LocationListener listener) {
    
    locationmanager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
     Location location =
     locationmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
     if (location!=null){
         latitude = location.getLatitude();
         longitude = location.getLongitude();
     }else{
         // Both providers report to the same listener every 2000 ms or 10 m, so it may receive
         // fixes from either; removeUpdates with that listener drops both registrations.
         locationmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, listener);
         locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  2000, 10, listener);
     }
  }
  
  public static void removeUpdata(Context context, LocationListener listener){
    if (locationmanager == null){
      locationmanager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }
    locationmanager.removeUpdates(listener);
  }
  /**
   * 判断GPS是否可用
   * 
   */
  public static boolean Check_GPS_statu(Context context) {
    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

  }
}
