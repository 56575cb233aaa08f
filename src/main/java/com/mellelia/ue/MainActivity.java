/*
 * React Native host activity that sets up the app's startup services and shows a start-up ad
 * before handing over to JavaScript. On creation it requests storage and location permissions,
 * builds a shared OkHttp client, fetches an ad descriptor, starts push and location services, and
 * caches the React context and screen size. The ad response fills url or bannerUrl, saves its
 * fields in the "config" preferences, and then ADView shows a splash view; an .mp4 url is also
 * downloaded to external storage. A splash click or dismissal builds params and queues message
 * 307. The handler retries sendADEvent every 500 ms until a React context exists, and the event is
 * emitted at most once.
 */
package com.mellelia.ue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.bean.ADImage;
import com.bumptech.glide.Glide;
import com.cboy.rn.splashscreen.SplashScreen;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.telrora.TelroRaEditor;
import com.umeng.analytics.MobclickAgent;
import com.utils.DisplayUtil;
import com.utils.LBSUtils;
import com.utils.ThreadPoolUtils;
import com.view.SplashView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class MainActivity extends ReactActivity {

  private static final String TAG = "MainActivity";

  /**
   * Shut down in onDestroy only if some other code has set it and it is still running.
   */
  public static ThreadPoolUtils threadPoolUtils;
  /**
   * Built in onCreate and handed to OkHttpUtils before each request in this class; cleared in
   * onDestroy.
   */
  public static OkHttpClient mOkHttpClient;

  /**
   * Screen size in pixels from DisplayUtil, filled in onCreate.
   */
  public static int SCREEN_width;
  public static int SCREEN_height;


  /**
   * Last city reported by a location fix; also saved under "curCity" and posted by sendCity.
   */
  public static String curCity;
  private AMapLocationClient locationClient;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Assigned first because getAdUrl's callback and the location listener both write to these
    // preferences.
    sp = this.getSharedPreferences( "config", Context.MODE_PRIVATE);
    initPower();
    initOKHttp();
    getAdUrl();
    JPushInterface.init(this);
    initLocation();
    // Can be null if React has not started yet; onStart, onRestart, onResume and sendADEvent fetch
    // it again while it is null.
    mainreactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext( );

    SCREEN_width =  DisplayUtil.getScreenMetrics(this).x;
    SCREEN_height =  DisplayUtil.getScreenMetrics(this).y;

  }
  private void initLocation() {

    locationClient = new AMapLocationClient(this);
    locationClient.setLocationOption(LBSUtils.getDefaultOption());
    // The listener is attached before startLocation so that fixes from the start reach it.
    locationClient.setLocationListener(locationListener);
    locationClient.startLocation();
  }

  /**
   * Null fixes and fixes with no city are ignored; each other fix updates curCity, persists it
   * under "curCity" and posts it through sendCity.
   */
  AMapLocationListener locationListener = new AMapLocationListener() {
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
      if (amapLocation != null && !empty(amapLocation.getCity())) {
        curCity = amapLocation.getCity();
        sp.edit().putString("curCity",amapLocation.getCity()).commit();
        sendCity();

      }
    }
  };
  private void initOKHttp() {
    // Connect, read and write each time out after 10000 ms, that is 10 seconds.
    mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(10000L, TimeUnit.MILLISECONDS)
            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
            .build();
  }

  /**
   * Only on API 23 and above, and only when storage write is not granted, it asks for storage and
   * both location permissions together with request code 1.
   */
  private void initPower() {
    int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
      if (storagePermission != PackageManager.PERMISSION_GRANTED ) {
        //申请WRITE_EXTERNAL_STORAGE权限
        ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
      }
    }
  }

  /**
   * Built by the splash listener and read when message 307 fires; each splash callback replaces it
   * with a new map.
   */
  private WritableMap params = null;
  /**监听
   * 调用rn 提供的方法RCTDeviceEventEmitter，发送事件通知
   * @param eventName 事件名称
   * @param params 发送到JavaScript参数数据
   */
  public void sendADEvent(String eventName, @Nullable WritableMap params) {

    if (mainreactContext == null)
      mainreactContext =getReactNativeHost().getReactInstanceManager().getCurrentReactContext( );
    // One-shot flag: after the first successful emit every later call does nothing, so a click
    // followed by a dismissal sends only one event.
    if(ad){

      if(mainreactContext != null) {
        ad=false;
        Log.i(TAG, "sendADEvent:"+ params.toString());
        mainreactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
      }else{
        // The retry goes through message 307, which calls back with the params field, not with
        // this method's argument.
        handler.sendEmptyMessageDelayed(307, 500);
      }
    }

  }

  public void animation(){
    Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.fade);
    // Window.requestFeature must run before content is set on the window, otherwise Android
    // throws.
    getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setExitTransition(transition);
      getWindow().setEnterTransition(transition);
      getWindow().setReenterTransition(transition);
    }
  }



  private boolean delay = true;

  /**
   * controller 开屏图片
   */
  private SplashView splashView;

  /**
   * Path under the external storage root, resolved by makeDir.
   */
  private String saveDir ="/legendzest";

  /**
   * Image or video address from the ad response; empty means no ad image, and a value ending in
   * ".mp4" selects the video path.
   */
  public String url="";
  /**
   * Banner address and time are filled from field3 and field4 only when the response has no pic.
   */
  public String bannerUrl;
  public String bannerTime;

  boolean ad=true;
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // 304 builds the splash view; 307 forwards the current params to JavaScript, again every
      // 500 ms until the React context is there.
      switch (msg.what){
        case 304:
          ADView();
          break;
        case 307:
          sendADEvent("NativeModuleADEvent", params);
          break;
      }
    }
  };
  /**
   * 创建启动图页面
   */
  public void ADView() {

    // Passes false to SplashView and starts the download when url ends in ".mp4"; any other url,
    // or none, passes true.
    if (!empty(url)&&url.endsWith(".mp4")) {
      splashView=new SplashView(this,false);
      downLoadMp4(url);//下载视频
    }else{
      splashView=new SplashView(this,true);
    }

    splashView.setDuration(6);//倒计时
    SplashScreen.show(this,true,splashView);

    if(!empty(url)){
      splashView.setImageUrl(url);
    }
    if(!empty(bannerUrl)){
      splashView.setBannerView(bannerUrl,bannerTime);
    }
    // Position comes from field1 of the last ad response, with "2" when nothing is stored.
    splashView.setSkipButtonPosition(sp.getString("position","2"));
    splashView.setOnSplashImageClickListener(new SplashView.OnSplashViewActionListener() {
      @Override
      public void onSplashImageClick(final String curl)  {

        // Click data is read back from the preferences getAdUrl wrote; cid falls back to "-100",
        // the other fields to "".
        params = Arguments.createMap();
        params.putString("sid", sp.getString("sid",""));
        params.putString("cid", sp.getString("cid","-100"));
        params.putString("url", sp.getString("pic_url",""));
        params.putString("pType", sp.getString("pType",""));

        // The event is queued 500 ms ahead and the splash screen is hidden right away.
        handler.sendEmptyMessageDelayed(307, 500);
        SplashScreen.hide(MainActivity.this);


      }
      @Override
      public void onSplashViewDismiss(boolean initiativeDismiss) {

        params = Arguments.createMap();
        // A nonzero duration left at dismissal marks the dismissal as a skip. For example, with 3
        // remaining, clickSkip is true; at 0 an empty map is sent.
        if(splashView.getDuration()!=0){
          params.putBoolean("clickSkip", true);
        }
        handler.sendEmptyMessageDelayed(307, 500);
        SplashScreen.hide(MainActivity.this);

      }
    });

  }

  //发送城市信息
  private void sendCity() {// 初始化okhttp
    // Posts curCity to the start-up image endpoint; the response and any error are ignored.
    OkHttpUtils.initClient(mOkHttpClient);
    OkHttpUtils.post()
            .url("https://apinew.appvendor.example/api/v1/openscreen/getStartUpImg")
            .addParams("cityName",curCity)
            .build()
            .execute(new Callback() {
              @Override
              public Object parseNetworkResponse(Response response, int i) throws Exception {

                return null;
              }
              @Override
              public void onError(Call call, Exception e, int i) {
              }
              @Override
              public void onResponse(Object result, int i) {
              }
            });
  }


  private SharedPreferences sp;
  /**
   * Requests the ad with fixed sizes of 1080 by 1920, not the measured screen size.
   */
  private void getAdUrl() {
    // 初始化okhttp
    OkHttpUtils.initClient(mOkHttpClient);
    OkHttpUtils.post()
            .url("https://apinew.appvendor.example/api/v1/openscreen/getStartUpImg")
            .addParams("width", "1080")
            .addParams("height", "1920")
            .build()
            .execute(new Callback() {
              @Override
              public Object parseNetworkResponse(Response response, int i) throws Exception {
                // The body is URL-safe Base64; decoding it gives the JSON that Gson maps to
                // ADImage.
                String str = response.body().string();
                byte[]  mByte = Base64.decode(str.getBytes(),  Base64.URL_SAFE);
                String json = new String(mByte);
                ADImage adImage = new Gson().fromJson(json, ADImage.class);
                    // pic wins; the banner fields are used only when pic is empty.
                    if(!empty(adImage.getRes().getPic())){
                      url = adImage.getRes().getPic();
                    }else if(!empty(adImage.getRes().getField3())){
                      bannerUrl=adImage.getRes().getField3();
                      bannerTime=adImage.getRes().getField4();
                    }
                // String.valueOf turns a null field into "null", which empty() treats as missing,
                // so a null sid is stored as "null".
                SharedPreferences.Editor shp = sp.edit();
                shp.putString("sid", String.valueOf(adImage.getRes().getSid()));
                shp.putString("cid", String.valueOf(adImage.getRes().getCid()));
                shp.putString("pic_url", String.valueOf(adImage.getRes().getPic_url()));
                shp.putString("pType", String.valueOf(adImage.getRes().getPType()));
                shp.putString("position", adImage.getRes().getField1());
                shp.apply();
                shp.commit();
                   // The returned pic reaches onResponse as result but is not used there.
                   return adImage.getRes().getPic();
              }
              @Override
              public void onError(Call call, Exception e, int i) {
              }

              @Override
              public void onResponse(Object result, int i) {
                ADView();//创建图片

              }

            });
  }
  /**
   * Downloads only when the url differs from the one saved under "url" or the file is missing. For
   * example, the same url with the file present sends no request. The url is saved only on
   * success, so an interrupted download is retried on the next launch.
   */
  private void downLoadMp4(String url){
    String surl = sp.getString("url","");
    File file = new File(makeDir(saveDir), "SplashVideo.mp4");
    if(!surl.equals(url)|| !file.exists()){
      Log.i("Main", "开始下载视频");
      // Removes the old video before fetching the new one into the same file name.
      if(file.exists())file.delete();
      OkHttpUtils.initClient(mOkHttpClient);
      OkHttpUtils.get().url(url)
              .addHeader("Accept", "application/json")
              .addHeader("Content-Type", "application/json")
              .build()
              .execute(new FileCallBack(makeDir(saveDir), "SplashVideo.mp4") {
                @Override
                public void inProgress(float progress, long total, int id) {

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                  e.printStackTrace();
                }
                @Override
                public void onResponse(File response, int id) {
                  if(response!=null){
                    sp.edit().putString("url",url).commit();
                    Log.i("Main---path--下载成功-",response.getAbsolutePath());
                  }

                }
              });
    }
  }


  /**
   * mkdirs also returns false when the directory already exists; the absolute path is returned in
   * every case.
   */
  private String makeDir(String saveDir) {
    // 下载位置
    File file=new File(Environment.getExternalStorageDirectory(),saveDir);
    if(!file.mkdirs()){
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return file.getAbsolutePath();
  }
  /**
   * Stops updates and releases the client; to locate again, initLocation must build a new one.
   */
  public void stopLocation() {
//定位暂停
    if (locationClient != null) {
      locationClient.stopLocation();
      locationClient.onDestroy();
    }
  }
  @Override
  protected void onResume() {
    super.onResume();
    if (mainreactContext == null)
      mainreactContext =getReactNativeHost().getReactInstanceManager().getCurrentReactContext( );
    // These resume calls pair with the pause calls in onPause.
    JPushInterface.onResume(this);
    MobclickAgent.onResume(this);


    // Glide loads resume here and pause in onPause.
    Glide.with(this).resumeRequests();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (mainreactContext == null)
      mainreactContext =getReactNativeHost().getReactInstanceManager().getCurrentReactContext( );
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (mainreactContext == null)
      mainreactContext =getReactNativeHost().getReactInstanceManager().getCurrentReactContext( );
  }

  public static ReactContext mainreactContext;




  @Override
  protected void onPause() {
    super.onPause();
    JPushInterface.onPause(this);

    MobclickAgent.onPause(this);
    Glide.with(this).pauseRequests();

  }

  @Override
  protected void onDestroy() {
    // Clears the static client and context, and removes pending 307 messages so no retry runs
    // against the destroyed activity, before super.onDestroy.
    mOkHttpClient=null;
    mainreactContext = null;
    handler.removeMessages(307);
    TelroRaEditor.promise=null;
    if(threadPoolUtils !=null&&!threadPoolUtils.isShutDown())threadPoolUtils.shutDown();
    stopLocation();
    super.onDestroy();

  }


  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "LegendZest";
  }

  /**
   * Logs a Base64 SHA-1 digest for each signing certificate; lookup and digest errors are
   * swallowed.
   */
  public void getSHA(){
    Log.i(TAG, "getSHA:" );
    try {
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(signature.toByteArray());
        Log.i(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

    }
  }

  /**
   * Treats null, "" and the literal text "null" as empty.
   */
  private boolean empty(String s) {
    return s == null || s.isEmpty() || "null".equals(s);
  }

}
