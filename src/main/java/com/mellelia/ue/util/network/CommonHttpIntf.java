/*
 * Sends requests to a server and, in some methods, caches responses in a caller-named
 * SharedPreferences file keyed by the full request URL. Every fetch method first asks
 * NetworkUtil.checkNetwork; online, a successful response overwrites the cached entry, and offline
 * the JSON methods fall back to that entry while fetchStringByPost does not. The failure signals
 * differ per method: null, an empty string, or the literal {"code": 999}, so callers must check
 * the one their method uses. The upload helpers send a file either as the raw request body with
 * parameters in the query string or as a multipart form part.
 */
package com.mellelia.ue.util.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mellelia.ue.util.AppInforUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHttpIntf {
  /**
   * 通过GET方式请求服务器
   * 
   * @param url
   *          请求的服务器地址
   * @return JSONObject 有网络时返回请求结果，无网络时返回缓存，无缓存时为NULL
   */
  public JSONObject fetchInfoByGet(String url,String sharePreferenceName,Context context) throws Exception {
    JSONObject object = null;
    Log.i("my", url);
    SharedPreferences sp = context.getSharedPreferences(sharePreferenceName,
        Context.MODE_PRIVATE);
    // The key is the whole URL, query included, so each distinct query string gets its own cache
    // entry.
    String cachedata = sp.getString(url, null);
    // Online, the network is always used and the cache is only written; offline with no entry the
    // method returns null.
    if (NetworkUtil.checkNetwork(context)) {
      object = UEHttpUtil.getHttpRequest(url);
      // 添加缓存
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(url, object.toString());
      // commit writes to disk synchronously, blocking the calling thread until it finishes.
      editor.commit();
    } else {
      if (cachedata != null) {
        object = new JSONObject(cachedata);
      }
    }
    return object;
  }
  /**
   * 通过post的方式把map中的数据上传,返回json字符串
   */
  public String fetchInfoByPost(String url,Map<String,String>paramters, String sharePreferenceName, Context context) throws JSONException{
    // Offline, a non-200 status or any exception, including a null parameter map, all yield the
    // same {"code": 999} string; nothing is cached here.
    try {
      if (NetworkUtil.checkNetwork(context)){
        HttpClient client =new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair>pair = new ArrayList<NameValuePair>();
        // Form fields follow the map's key iteration order and are URL-encoded as UTF-8.
        for (String obj:paramters.keySet()){
          pair.add(new BasicNameValuePair(obj, paramters.get(obj)));
        }
        post.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));
        //设置超时
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
        HttpResponse response = client.execute(post);
        if (response.getStatusLine().getStatusCode()==200){
          return EntityUtils.toString(response.getEntity());
        }
      }
      return "{\"code\": 999}";
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "{\"code\": 999}";
  }

  public JSONObject fetchInfoByPost(File upfile,String charset,String ssid, String url, Map<String,String>paramters, String sharePreferenceName, Context context) throws Exception {
    SharedPreferences sp = context.getSharedPreferences(sharePreferenceName,
    Context.MODE_PRIVATE);
    String cachedata = sp.getString(url, null);
    JSONObject object ;
    // Online but non-200 skips the cache and ends at return null; a body that is not valid JSON
    // throws JSONException to the caller.
    if (NetworkUtil.checkNetwork(context)) {
      HttpClient client =new DefaultHttpClient();
      HttpPost post = new HttpPost(url);
      List<NameValuePair>pair = new ArrayList<NameValuePair>();
      for (String obj:paramters.keySet()){
        pair.add(new BasicNameValuePair(obj, paramters.get(obj)));
      }
      post.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));
      HttpResponse response = client.execute(post);
      if (response.getStatusLine().getStatusCode()==200){
        String body = EntityUtils.toString(response.getEntity());
        object = new JSONObject(body);
        // 添加缓存
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(url, object.toString());
        editor.commit();
        return object;
      }
      
    } else if (cachedata != null) {
      // Offline, the cached entry is parsed; with none cached, null as for other statuses.
      object = new JSONObject(cachedata);
      return object;
    }
    return null;
  }
  
  public String fetchStringByPost(String url, Map<String,String>paramters, String sharePreferenceName, Context context) throws Exception {
    SharedPreferences sp = context.getSharedPreferences(sharePreferenceName,
    Context.MODE_PRIVATE);
    sp.getString(url, null);
    // Returns the body decoded as UTF-8 and caches it; offline gives an empty string without
    // reading the cache, and online non-200 gives null.
    if (NetworkUtil.checkNetwork(context)) {
      HttpClient client =new DefaultHttpClient();
      HttpPost post = new HttpPost(url);
      List<NameValuePair>pair = new ArrayList<NameValuePair>();
      for (String obj:paramters.keySet()){
        pair.add(new BasicNameValuePair(obj, paramters.get(obj)));
      }
      post.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));
      HttpResponse response = client.execute(post);
      if (response.getStatusLine().getStatusCode()==200){
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        // 添加缓存
        SharedPreferences.Editor editor = sp.edit();
        // Cached as the raw body string, whereas the JSON method stores object.toString().
        editor.putString(url, body);
        editor.commit();
        return body;
      }
      
    } else {
        return "";
    }
    return null;
  }
	public static void uploadFile2Svr(File file, String url) {
		HttpClient httpclient = new DefaultHttpClient();//建立会话连接
		HttpPost httppost = new HttpPost(url);//请求动作

		// Starts as the failure text and only the catch blocks append to it; the finally block
		// logs it on every path, success included.
		String uploadMsg = "上传 照片失败！";
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
            nameValuePairs.add(new BasicNameValuePair("device", "01234567890123456789012345678901"));// deviceid  
            nameValuePairs.add(new BasicNameValuePair("version", "1.0"));// 版本号  
            nameValuePairs.add(new BasicNameValuePair("d_type", "1"));// 操作系统类型  
            nameValuePairs.add(new BasicNameValuePair("safe_code", "SAFE_CODE_PLACEHOLDER"));// 签名  
            nameValuePairs.add(new BasicNameValuePair("uid", "9"));// 用户ID  
            nameValuePairs.add(new BasicNameValuePair("uuid", "UUID_PLACEHOLDER"));// UUID  
              
            // 文件占用请求体，参数放在地址上
            httppost.setURI(URI.create(url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(nameValuePairs, "UTF-8")));
            
            FileEntity fileEty = new FileEntity(file,"binary/octet-stream");
            httppost.setEntity(fileEty);
            httppost.addHeader("filename", "image_data");
            // The outcome is only logged; callers get no status, and exceptions other than the
            // three caught kinds propagate after finally runs.
            HttpResponse response = httpclient.execute(httppost);  
              
            Log.i("info -- response: ", response.getStatusLine().getReasonPhrase());  
            Log.i("info -- response: ", EntityUtils.toString(response.getEntity(), "utf-8"));  
              
		} catch (UnsupportedEncodingException e1) {
			uploadMsg += e1.toString();
			Log.e("exception", e1.toString());
		} catch (ClientProtocolException e2) {
			uploadMsg += e2.toString();
			Log.e("exception", e2.toString());
		} catch (IOException e3) {
			uploadMsg += e3.toString();
			Log.e("exception", e3.toString());
		} finally {
			Log.i("my", uploadMsg);
			// client连接使用完后要释放连接
			httpclient.getConnectionManager().shutdown();
		}
	}
	 public static String upload(String urlStr, String uri, Context context) {
	        // Sends six string parts and the file part named image as multipart/form-data with
	        // Commons HttpClient 3; a 200 returns the body, and any other status or any exception
	        // returns an empty string.
	        PostMethod filePost = new PostMethod(urlStr);
	        try {
	             File file = new File(uri);
	            FilePart fp = new FilePart("image", file);
	            System.out.println("---" + fp);

	            // 得到文件的mime类型
	            fp.setContentType(getMimeType(uri));
	            StringPart deviceStr = new StringPart("device", AppInforUtil.getDeivce(context));
	            StringPart versionStr = new StringPart("version", "1.0");
	            StringPart d_type = new StringPart("d_type", "1");
	            StringPart safe_code = new StringPart("safe_code","SAFE_CODE_PLACEHOLDER");
	            StringPart uid = new StringPart("uid", AppInforUtil.getUID(context));
	            StringPart uuid = new StringPart("uuid", AppInforUtil.getUUID(context));
	            Part[] parts = { deviceStr, versionStr, d_type, safe_code, uid,
	                    uuid, fp };
	            MultipartRequestEntity mre = new MultipartRequestEntity(parts,
	                    filePost.getParams());
	            filePost.setRequestEntity(mre);
	            org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
	            // Only a 50-second connect timeout is set; reads use the library default.
	            client.getHttpConnectionManager().getParams().setConnectionTimeout(50000);// 设置连接时间

	            int status = client.executeMethod(filePost);
	            if (status == 200) {
	                filePost.getResponseBodyAsString();
	                return filePost.getResponseBodyAsString();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            // Runs on every path, after the body string was read on success.
	            filePost.releaseConnection();
	        }
	        return "";
	    }
	/**
	 * Looks up the type from the file name extension only, not the file contents; an unknown
	 * extension gives null.
	 */
	public static String getMimeType(String fileUrl) throws IOException {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		return fileNameMap.getContentTypeFor(fileUrl);
	}
}
