// Replacement for okhttputils' FileCallBack: saves the reply's body as destFileDir/destFileName, reporting progress; a
// download that breaks off is deleted.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
	private final String destFileDir, destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response, int id) throws Exception {
		long total = response.body().contentLength(), sum = 0;
		File file = new File(destFileDir, destFileName);
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				float progress = (sum += n) * 1.0f / total;
				OkHttpUtils.getInstance().getDelivery().execute(() -> inProgress(progress, total, id));
			}
		} catch (IOException e) {
			file.delete(); // a cancelled or broken download leaves no part behind
			throw e;
		}
		return file;
	}
}
