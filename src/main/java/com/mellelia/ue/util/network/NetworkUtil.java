/*
 * Answers connectivity questions through ConnectivityManager and probes whether a URL responds.
 * checkNetwork is the gate CommonHttpIntf consults before every request.
 */
package com.mellelia.ue.util.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

  /**
   * 检测网络状态
   * @param context
   * @return
   */
  public static boolean checkNetwork(Context context) {
    ConnectivityManager conn = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo net = conn.getActiveNetworkInfo();
    // True only when an active network exists and reports itself connected; with no active network
    // getActiveNetworkInfo returns null.
    if (net != null && net.isConnected()) {
      return true;
    } else {
      return false;
    }
  }
  public static boolean isWifi(Context mContext) {  
    ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
        .getSystemService(Context.CONNECTIVITY_SERVICE);  
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
    // Checks only the active network's type, not isConnected, so an active Wi-Fi network counts
    // even while still connecting.
    if (activeNetInfo != null  
        && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
      return true;  
    }  
    return false;  
  }
  /**
   * 读取网络状态信息
   */
  public void getNewInfo(Context context,Intent intent){
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    // May be null on devices without a mobile network type.
    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    Log.i("my", "Active Network Type: " + activeNetInfo);
    Log.i("my", "Mobile Network Type: " + mobNetInfo);
    // "networkInfo" and "extraInfo" are the values of ConnectivityManager.EXTRA_NETWORK_INFO and
    // EXTRA_EXTRA_INFO in a connectivity broadcast.
    NetworkInfo netinfo = intent.getParcelableExtra("networkInfo");
    String extraInfo = intent.getStringExtra("extraInfo");
    boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
    boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
    String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
  }
  /**
   * 判断该链接是否是可用的
   * @param strLink
   */
  public static boolean isValid(String strLink){
    URL url;
    boolean blValid = false;
    try {
      url = new URL(strLink);
      HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
      // HEAD fetches status and headers only; any failure, including a malformed URL, no
      // connection or running on Android's main thread, is swallowed and leaves false.
      urlconn.setRequestMethod("HEAD");
      // Valid means the reason phrase is not exactly "Not Found": a 500 or 403 still counts, and a
      // null phrase throws into the catch and gives false.
      if (urlconn.getResponseMessage().compareTo("Not Found") != 0) {
        urlconn.disconnect();
        blValid = true;
      }
    } catch (Exception e) {

    }
    return blValid;
  }
}
