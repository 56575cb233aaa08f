/*
 * Uploads a local image as a multipart POST on a background thread. params[0] is the target URL
 * and params[1] the image path. The file becomes an "image" part, and the same common fields that
 * GlobalParamters.getHeadMap builds are added as string parts. The response body is returned only
 * for HTTP 200; any other status or any exception yields null, and the connection is released in
 * every case.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.GlobalParamters;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UserinfoUpLoadHeadAsyncTask extends BaseAsyncTask{

	public UserinfoUpLoadHeadAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		// 请求的地址
		String requrl = params[0];
		String imagepath = params[1];
		PostMethod filePost = new PostMethod(requrl);
		try {
			// 通过以下方法可以模拟页面参数提交
			File file = new File(imagepath);
			// A missing file makes the FilePart constructor throw FileNotFoundException, which the
			// catch below turns into a null result.
			FilePart fp = new FilePart("image", file);
			fp.setCharSet("UTF-8");
			fp.setTransferEncoding("binary");
			// The MIME type is guessed from the path's extension only, so the file's contents do
			// not affect it.
			fp.setContentType(getMimeType(imagepath));

			// These values repeat GlobalParamters.getHeadMap as separate parts because a multipart
			// body cannot take the map directly, so a change to the common fields must be made in
			// both places.
			StringPart device = new StringPart(GlobalParamters.DEVICE,
					AppInforUtil.getDeivce(context));
			StringPart version = new StringPart(GlobalParamters.VERSION, "1.0");
			StringPart d_type = new StringPart(GlobalParamters.D_TYPE, "1");
			StringPart safe_code = new StringPart("safe_code",
					"SAFE_CODE_PLACEHOLDER");
			StringPart uid = new StringPart("uid",
					AppInforUtil.getUID(context));
			StringPart uuid = new StringPart("uuid",
					AppInforUtil.getUUID(context));
			StringPart igetui_cid = new StringPart("igetui_cid",
					AppInforUtil.getGetui(context));
			Part[] parts = { device, version, d_type, safe_code, uid, uuid,
					igetui_cid,fp };
			// 用MultipartRequestEntity包装多部分请求
			MultipartRequestEntity mre = new MultipartRequestEntity(parts,
					filePost.getParams());
			filePost.setRequestEntity(mre);
			HttpClient client = new HttpClient();
			// 设置连接超时时间
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(5000 * 10);
			int status = client.executeMethod(filePost);
			if (status != HttpStatus.SC_OK) {
				return null;
			} else if (status == HttpStatus.SC_OK) {
				return filePost.getResponseBodyAsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The response body is read in the return above before this runs, so releasing the
			// connection here does not lose the result.
			filePost.releaseConnection();
		}
		return null;
	}

	/**
	 * 获取文件的MIME类型
	 */
	private String getMimeType(String fileUrl) throws IOException {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		return fileNameMap.getContentTypeFor(fileUrl);
	}
}
