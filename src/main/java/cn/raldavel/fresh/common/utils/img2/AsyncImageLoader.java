/*
 * Loads Drawables for list items by URL, checking a soft-reference memory cache, then an
 * ImageStore, then the network. loadDrawable answers the callback at once with a cached image or
 * the default. On a miss a pool task runs loadImageFromUrl, which reads the store or downloads and
 * stores the bytes; the task caches any result and posts it through InnerHandler to the callback
 * on the caller's Looper thread. Each step is also logged, to logcat when enabled and to a file by
 * one background writer.
 */
package cn.raldavel.fresh.common.utils.img2;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.raldavel.fresh.common.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载器，适合加载列表中的图片。
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	private static final String LOG_PATH = Environment.getExternalStorageDirectory() + "/cptrue/logs/";

	/**
	 * Used only inside log2File's task, which runs on the single logPool thread, so these shared
	 * formatters are never called from two threads at once.
	 */
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static DateFormat dfFileName = new SimpleDateFormat("yyyyMMddHHmmss");

	static {
		Log.d(TAG, "static init.");
	}

	// 缓存
	private ImageCache<Drawable> cache = new SoftReferenceCache<Drawable>();

	// 线程池
	private ExecutorService pool = Executors.newCachedThreadPool();

	private ImageStore imageStore;

	/**
	 * A null store is replaced by one that saves nothing and finds nothing, so every memory miss
	 * goes to the network.
	 */
	public AsyncImageLoader(ImageStore imageStore) {
		log("init.");
		if (imageStore != null) {
			this.imageStore = imageStore;
		} else {
			this.imageStore = new ImageStore() {
				@Override
				public void store(String imageUrl, InputStream in) {

				}

				@Override
				public InputStream load(String imageUrl) {
					return null;
				}
			};
		}
	}

	/**
	 * 回调接口
	 */
	public interface ImageCallback {
		/**
		 * 处理结果
		 * 
		 * @param imageDrawable
		 * @param imageUrl
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * 图片存储接口
	 */
	public interface ImageStore {
		void store(String imageUrl, InputStream in);

		InputStream load(String imageUrl);
	}

	/**
	 * Formats msg with args; the text reaches logcat only when DEBUG is loggable for TAG, but is
	 * queued for the log file every time.
	 */
	private static void log(String msg, Object... args) {
		String s = String.format(msg, args);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, s);
		}
		log2File(s, null);
	}

	/**
	 * One thread, so log lines are appended in the order log2File is called and only one writer
	 * has the file open.
	 */
	private static Executor logPool = Executors.newSingleThreadExecutor();

	private static void log2File(final String msg, final Throwable t) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder buf = new StringBuilder();
					buf.append(df.format(new Date()));
					buf.append(" >>> ");
					buf.append(msg);
					File dir = new File(LOG_PATH);
					dir.mkdirs();
					File file = new File(dir, "images.log");
					// 超过1M时归档
					if (file.exists() && file.canWrite() && file.length() > 1048576) {
						// Once images.log passes 1,048,576 bytes it is renamed to
						// images_yyyyMMddHHmmss.log with the current time, and the append below
						// starts a fresh images.log.
						file.renameTo(new File(dir, "images_" + dfFileName.format(new Date()) + ".log"));
					}
					// Opened in append mode and closed after each entry.
					PrintStream err = new PrintStream(new FileOutputStream(file, true));
					err.println(buf.toString());
					if (t != null) {
						t.printStackTrace(err);
					}
					err.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		logPool.execute(command);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 *            图片路径
	 * @param imageCallback
	 *            回调
	 * @param defaultDrawable
	 *            默认图片
	 * @return
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final Drawable defaultDrawable) {
		// Returns defaultDrawable for an empty URL, the cached Drawable on a hit and null on a
		// miss; on a hit or a miss the callback is also invoked synchronously before returning.
		Drawable drawable = null;
		// 如果路径为空，
		if (imageUrl == null || imageUrl.equals("")) {
			log("无效的图片地址<" + imageUrl + ">", new RuntimeException("图片地址错误"));
			return defaultDrawable;
		}
		if (imageUrl.indexOf("1374") > 0) {
			System.out.println(imageUrl);
			new Exception().printStackTrace();
		}
		// 从缓存中取出
		drawable = cache.get(imageUrl);
		if (drawable != null) {
			log("Load image from cache success -> %s", imageUrl);
			imageCallback.imageLoaded(drawable, imageUrl);
		} else {
			// 尚未存入，添加到线程池处理
			log("Load image from cache FAIL -> %s", imageUrl);
			// The callback gets the default image now and a second call from the handler when the
			// task ends, so it must accept two calls for one URL.
			imageCallback.imageLoaded(defaultDrawable, imageUrl);
			// Built on the calling thread, so its messages are handled on that thread's Looper.
			final Handler handler = new InnerHandler(imageUrl, imageCallback);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					// Checked again because another task for the same URL may have filled the
					// cache while this one waited in the pool.
					Drawable drawable = cache.get(imageUrl);
					if (drawable == null) {
						drawable = loadImageFromUrl(imageUrl);
						if (drawable != null) {
							// 保存成功，才放入缓存，如果失败，下次继续会去加载
							cache.put(imageUrl, drawable);
						}
					}
					// A failed load is never cached, so the next request for this URL tries again.
					if (drawable == null) {
						drawable = defaultDrawable;
						log("loadImageFrom Network Fail : %s", imageUrl);
					}
					Message msg = handler.obtainMessage(0, drawable);
					msg.sendToTarget();
				}
			});
		}

		return drawable;
	}

	// 从网络获取图片
	public Drawable loadImageFromUrl(String url) {
		// Runs on a pool thread: decodes the stored file if the store has one, otherwise
		// downloads; returns null when the URL is malformed or connecting or reading fails.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = this.imageStore.load(url);

		Drawable drawable = null;
		if (in != null) {
			// 本地存档中有，使用存档
			log("Load image from file success -> %s", url);
			// The stream came from the store and is closed here once decoded.
			drawable = Drawable.createFromStream(in, "src");
			Utils.safeClose(in);
			return drawable;
		} else {
			// 网图中拉取
			log("Loading image from network -> %s", url);
			try {
				URL m = new URL(url);
				URLConnection urlConn = m.openConnection();
				// Limits only the connect phase, to 2000 ms; no read timeout is set.
				urlConn.setConnectTimeout(2000);
				in = (InputStream) urlConn.getContent();
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
				System.err.println("无法读取图片地址：" + url);
				log("Load image from network FAIL -> %s", url);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				log("Load image from network FAIL -> %s", url);
				return null;
			}
			try {
				byte[] buf = new byte[512];
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					baos.write(buf, 0, len);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				log("Load image from network FAIL MalformedURLException -> %s", url);
				return drawable;
			} catch (IOException e) {
				e.printStackTrace();
				log("Load image from network FAIL IOException -> %s", url);
				return null;
			} finally {
				Utils.safeClose(in);
			}
			// The whole body is buffered in memory so the same bytes can be written to the store
			// and then decoded.
			byte[] byteArray = baos.toByteArray();
			ByteArrayInputStream newIn = new ByteArrayInputStream(byteArray);
			// Marks position 0; ByteArrayInputStream ignores the read limit, so reset returns to
			// the first byte however much store consumed.
			newIn.mark(0);
			// 先存档，再从头读取生成图片
			this.imageStore.store(url, newIn);
			// Without this reset the stream would sit at its end after store, and decoding would
			// get no bytes.
			newIn.reset();
			drawable = Drawable.createFromStream(newIn, "src");
			log("Load image from network success -> %s", url);
			return drawable;

		}
	}

	/**
	 * 异步回调处理
	 */
	private static class InnerHandler extends Handler {
		/**
		 * Fixed per request, so each message's Drawable is reported with the URL it was posted
		 * for.
		 */
		private String imgUrl;
		private ImageCallback callback;

		public InnerHandler(String imgUrl, ImageCallback callback) {
			this.imgUrl = imgUrl;
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			if (callback != null) {
				log("imageLoaded -> %s", imgUrl);
				callback.imageLoaded((Drawable) msg.obj, imgUrl);
			}
		}
	}
}
