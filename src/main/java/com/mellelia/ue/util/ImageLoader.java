/*
 * Loads bitmaps off the main thread from URLs or local paths, keeping them in a synchronized map
 * of soft references keyed by URL or path. Each load call returns a cached bitmap at once if one
 * is still reachable. Otherwise it returns null, queues a job on a shared thread pool, and later
 * delivers the result through a Handler to the ImageCallBack. Remote images are first written to a
 * file in the FileCache folder and decoded from there, so later loads can skip the network.
 */
package com.mellelia.ue.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An asynchronous image loader.
 * 
 */
@SuppressLint("HandlerLeak")
public class ImageLoader {

	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure; a cleared entry
	 * stays in the map, and the next request simply reloads it.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor executor;
	private BitmapFactory.Options opt;// 设置图片解码要求
	
	public ImageLoader() {
		opt = new BitmapFactory.Options();
		opt.inDensity = DisplayMetrics.DENSITY_HIGH;
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		queue = new LinkedBlockingQueue<Runnable>();
		// Because the LinkedBlockingQueue is unbounded, only the 10 core threads ever run; further
		// jobs wait in the queue, and the pool does not grow toward 20.
		executor = new ThreadPoolExecutor(10, 20, 100, TimeUnit.MILLISECONDS,
				queue);
	}

	/**
	 * 正常加载图片，传递回调imageCallback
	 * 
	 * @param context
	 * @param imageUrl
	 * @param imageCallback
	 * @return 缓存中已有的图片，否则为null
	 */
	public Bitmap loadDrawable(final Context context, final String imageUrl,
			final ImageCallBack imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bmp = softReference.get();
			// Recycled bitmaps are also treated as missing here and reloaded; the other two load
			// methods check only for null.
			if (bmp != null&&!bmp.isRecycled()) {
				return bmp;
			}
		}
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one; the callback then runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Null or empty URLs start no load, so the callback is never called for them.
					if (imageUrl != null && imageUrl.length() > 0) {
						Bitmap bitmap = loadDataFromUrl(context, imageUrl);
						// A null bitmap from a failed decode is cached too; its reference yields
						// null, so the next request tries again.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(
								bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
	
	
	/**
	 * 异步加载图片，按位置回调
	 * 
	 * @param context
	 * @param imageUrl
	 * @param position
	 * @param imageCallback
	 * @return 缓存中已有的图片，否则为null
	 */
	public Bitmap loadDrawable(final Context context, final String imageUrl,final int position,
			final ImageCallBack imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bmp = softReference.get();
			if (bmp != null) {
				return bmp;
			}
		}
		// Same flow as the URL-keyed overload, but the callback receives the list position instead
		// of the URL.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Bitmap) message.obj, position);
				}
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (imageUrl != null && imageUrl.length() > 0) {
						Bitmap bitmap = loadDataFromUrl(context, imageUrl);
						imageCache.put(imageUrl, new SoftReference<Bitmap>(
								bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
	
	/**
	 * 获取路径对应图片的bitmap
	 * 
	 * @param context
	 * @param path
	 * @param width
	 * @param height
	 * @param imageCallback
	 * @return 缓存中已有的图片，否则为null
	 */
	public Bitmap loadLocalDrawable(final Context context, final String path,final int width,final int height,
			final ImageCallBack imageCallback) {
		// The cache key is the path alone, so the same file requested later at another width and
		// height returns the first scaled bitmap.
		if (imageCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = imageCache.get(path);
			Bitmap bmp = softReference.get();
			if (bmp != null) {
				return bmp;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Bitmap) message.obj, path);
				}
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (path != null && path.length() > 0) {
						Bitmap bitmap = loadDataFromLocal(context,width,height, path);
						imageCache.put(path, new SoftReference<Bitmap>(
								bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
	

	
	/**
	 * 读取本地图片并缩放到指定宽高
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @param path
	 * @throws IOException
	 */
	private Bitmap loadDataFromLocal(Context context,int width,int height,String path) throws IOException {
		Bitmap bitmap = null;
		if (null == path) {
			bitmap = null;
		}else {
			Bitmap temp=BitmapFactory.decodeFile(path,opt);
			// 无法解码时为null；尺寸相同时缩放返回原图，不回收
			if (temp != null) {
				// Scales to exactly width by height with filtering and does not keep the aspect
				// ratio.
				bitmap = Bitmap.createScaledBitmap(temp, width, height, true);
				if (bitmap != temp) {
					temp.recycle();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 从url获取图片，缓存到本地文件
	 * 
	 * @param context
	 * @param imageUrl
	 * @throws IOException
	 */
	private Bitmap loadDataFromUrl(Context context, String imageUrl) throws IOException {
		Bitmap bitmap = null;
		if (null == imageUrl) {
			bitmap = null;
		}else{
			String suname = "";
			// The cache name is the last URL segment with a .jpg, .png or .JPG suffix removed; any
			// other URL is used whole and flattened by toCacheFileName. For example, a URL ending
			// in /img/pic.png gives pic.
			if (imageUrl != null && imageUrl.length()!=0) {
				if (imageUrl.endsWith(".jpg")) {
					suname = imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
							.replace(".jpg", "");
				} else if (imageUrl.endsWith(".png")) {
					suname = imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
							.replace(".png", "");
				}else if (imageUrl.endsWith(".JPG")) {
					suname = imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
							.replace(".JPG", "");
				}
				else {
					suname = imageUrl;
				}
			} 
			suname = toCacheFileName(suname);
			// The folder string is joined directly to the name, so getCacheDir must end with a
			// separator for the file to land inside it.
			File file = new File(new FileCache().getCacheDir() + suname);

			// A zero-length cached file is treated like a missing one and downloaded again.
			if ((!file.exists() && !file.isDirectory()) || file.length() == 0) {
				InputStream in = null;
				try {
					in = new URL(imageUrl).openStream();
					if (in != null) {
						FileOutputStream os = new FileOutputStream(file);
						byte[] b = new byte[2048];
						int length;
						while ((length = in.read(b)) != -1) {
							os.write(b, 0, length);
						}
						os.close();
						in.close();
						bitmap = BitmapFactory.decodeFile(file.toString(),opt);
					}
				} catch (Exception e) {
					bitmap = BitmapFactory.decodeStream(in);
					e.printStackTrace();
				} 
			} else {
				bitmap = BitmapFactory.decodeFile(file.toString(),opt);
				// 缓存文件无法解码时删除并重新下载
				if (bitmap == null&&file.exists()) {
					file.delete();
					bitmap = loadDataFromUrl(context, imageUrl);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 将名称转换为缓存目录下的单个文件名
	 */
	private static String toCacheFileName(String name) {
		// Slashes of both kinds become underscores so the name cannot reach into a subfolder, and
		// "." or ".." become "_" or "__"; for example, a/b.jpg becomes a_b.jpg.
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	/**
	 * Both methods must be implemented: the URL and local-path loaders call the String version,
	 * and the position loader calls the int version.
	 */
	public interface ImageCallBack {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);// 根据url回传
		public void imageLoaded(Bitmap imageBitmap, int position);// 根据位置回传
	}
}
