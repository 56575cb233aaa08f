/*
 * Uploads an image with a title and origin fields as one multipart POST to a URL the caller
 * supplies, building device and user fields from AppInforUtil instead of GlobalParamters. The body
 * text is returned only for HTTP 200; any other status or any exception gives null. The connection
 * is released in every case.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.AppInforUtil;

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

public class ShowShareAsyncTask extends BaseAsyncTask {

	public ShowShareAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {


		// Five arguments in order: url, image path, title, origin_type, origin_id; fewer throws
		// here, before the try block.
		String url = params[0];
		String imagepath = params[1];
		String strTitle = params[2];

		String origin_type = params[3];
		String origin_id = params[4];

		PostMethod filePost = new PostMethod(url);

		try {
			// A missing file surfaces from the FilePart constructor as FileNotFoundException,
			// which is caught below, so the task returns null.
			File file = new File(imagepath);
			// imagepath是文件的完整路径名，比如：/mnt/sdcard/haha.png
			FilePart fp = new FilePart("image", file);
			fp.setCharSet("UTF-8");
			fp.setTransferEncoding("binary");
			// The content type comes from the path's extension; e.g. "/mnt/sdcard/haha.png" maps
			// to image/png, and an unknown extension gives null.
			fp.setContentType(getMimeType(imagepath));

			StringPart device = new StringPart("device", AppInforUtil.getDeivce(context));
			StringPart version = new StringPart("version", "1.0");
			StringPart d_type = new StringPart("d_type", "1");
			StringPart safe_code = new StringPart("safe_code", "YOUR_SAFE_CODE");
			StringPart uid = new StringPart("uid", AppInforUtil.getUID(context));
			StringPart uuid = new StringPart("uuid", AppInforUtil.getUUID(context));
			StringPart igetui_cid = new StringPart("igetui_cid", AppInforUtil.getGetui(context));


			StringPart type = new StringPart("origin_type", origin_type);
			StringPart id = new StringPart("origin_id", origin_id);
			// Only the title part is given UTF-8 explicitly, so non-ASCII titles keep their
			// characters; the other StringParts use the library's default charset.
			StringPart title = new StringPart("title",strTitle,"UTF-8");



			// The order of this array is the order of parts in the body, with the file part last
			// after all text fields.
			Part[] parts = { device, version, d_type, safe_code, uid, uuid,type,id,igetui_cid,title,fp };
			MultipartRequestEntity mre = new MultipartRequestEntity(parts, filePost.getParams());
			filePost.setRequestEntity(mre);
			HttpClient client = new HttpClient();
			// 50000 ms is 50 seconds to open the connection; it does not limit how long the upload
			// or the response may take.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(50000);
			int status = client.executeMethod(filePost);
			// A non-200 status returns null without reading the body; the finally block still
			// releases the connection before the method exits.
			if (status != HttpStatus.SC_OK) {
				return null;
			} else if (status == HttpStatus.SC_OK) {
				// The body is read fully into a String before finally calls releaseConnection, so
				// the returned text is complete.
				return filePost.getResponseBodyAsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			filePost.releaseConnection();
		}

		// Reached only after an exception has been caught and printed.
		return null;
	}


	/**
	 * Maps a path to a MIME type by its extension using the JDK's shared file name map.
	 */
	private String getMimeType(String fileUrl) throws IOException {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		return fileNameMap.getContentTypeFor(fileUrl);
	}


}
