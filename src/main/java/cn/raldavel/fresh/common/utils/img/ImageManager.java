/*
 * Downloads images by URL into a folder on external storage and hands them out as Drawables,
 * checking memory first and then files already recorded. The URL is the key everywhere: the weak
 * in-memory map holds decoded Drawables, ImageQueue maps URLs to saved file paths for this
 * instance, and ImageStorage keeps the same pairs across runs, which the constructor copies back
 * into the queue. aysnLoaderImage returns at once with any Drawable it can load now. Otherwise a
 * pool task downloads the file if the queue lacks it, decodes it and posts the result, or the
 * default, through InnerHandler to the callback.
 */
package cn.raldavel.fresh.common.utils.img;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

	/**
	 * Every downloaded file lands directly in this folder, named after the last path segment of
	 * its URL, so two URLs with the same final segment write the same file.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/freshdownload/";// 下载图片文件夹位置

	// 线程池
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Keys are held weakly, so an entry can drop once no other code holds that URL string; the
	 * synchronized wrapper lets pool threads and the caller share the map.
	 */
	private Map<String, Drawable> cache = Collections.synchronizedMap(new WeakHashMap<String, Drawable>());

	private ImageQueue imageQueue;
	private ImageStorage imageStorage;

	public ImageManager(ImageStorage imageStorage) {
		this.imageQueue = new ImageQueue();
		this.imageStorage = imageStorage;

		// Runs in the constructor so that images saved in earlier runs are known before the first
		// load and are not downloaded again.
		loadInCache();
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Copies every stored key/path pair into the queue; since SetItem keeps the first path for a
	 * key, a key already in the queue keeps its path.
	 */
	public void loadInCache() {
		List<ImageInfo> Data = imageStorage.GetAll();

		for (ImageInfo imgInfo : Data) {
			imageQueue.SetItem(imgInfo.getKey(), imgInfo.getPath());
		}
	}

	// 获取网络图片流
	private InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Waits at most 5000 ms to connect; any status other than 200 yields null, which SaveFile
		// treats as nothing to save.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");

		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	private void SaveFile(final String strUrl) throws Exception {
		InputStream in = ImageManager.this.getImageStream(strUrl);

		if (in != null) {
			File dirFile = new File(ALBUM_PATH);
			if (!dirFile.exists()) {
				// mkdir creates only the last folder, so this relies on the storage root already
				// existing.
				dirFile.mkdir();
			}
			String FileName = "";
			String[] temp = strUrl.split("/");
			FileName = temp[temp.length - 1];
			File myCaptureFile = new File(ALBUM_PATH + FileName);

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			byte[] b = new byte[512];
			int len = 0;
			while ((len = in.read(b)) > 0) {
				bos.write(b, 0, len);
			}
			bos.close();
			in.close();

			// Recorded only after the file is fully written and closed, so a failed write leaves
			// no entry and the next load tries again.
			SaveImage(strUrl, ALBUM_PATH + FileName);
		}
	}

	/**
	 * Writes the same pair to the in-memory queue and to the persistent storage.
	 */
	private void SaveImage(String key, String savePath) {
		imageQueue.SetItem(key, savePath);
		imageStorage.SaveImage(key, savePath);
	}

	/**
	 * True when the queue holds a non-empty path for the key; it does not check that the file
	 * still exists.
	 */
	private Boolean hasDwonload(String key) {
		String s = imageQueue.getItem(key);
		if (!"".equals(s) && s != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the Drawable from memory, or decodes the file whose path comes from the queue
	 * (falling back to ImageStorage) and caches it; null for an empty key or when no file is
	 * found.
	 */
	public Drawable LoaderDrawable(String key) {
		Drawable dr = null;

		if (!"".equals(key) && key != null) {
			dr = cache.get(key);
		} else {
			return null;
		}

		if (dr == null) {
			String savePath = imageQueue.getItem(key);
			if ("".equals(savePath) || savePath == null) {
				savePath = imageStorage.getImage(key);
			}

			if (!"".equals(savePath)) {
				File file = new File(savePath);
				if (file.exists()) {
					dr = Drawable.createFromPath(savePath);
					cache.put(key, dr);
				}
			}
		}

		return dr;
	}

	/**
	 * Returns whatever LoaderDrawable finds right now. On a miss it returns null and later
	 * delivers the decoded Drawable, or defaultDrawable if decoding still fails, to the callback
	 * on the Handler's thread; an exception in the task is printed and no callback is made.
	 */
	public Drawable aysnLoaderImage(final String key,
			final ImageCallback callback, final Drawable defaultDrawable) {
		Drawable dr = null;
		if (!"".equals(key) && key != null) {
			dr = LoaderDrawable(key);
		} else {
			return null;
		}

		if (dr == null) {
			if (dr == null) {
				// Created here, on the calling thread, so handleMessage runs on that thread's
				// Looper rather than on the pool thread.
				final Handler handler = new InnerHandler(key, callback);
				pool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							if (!hasDwonload(key)) {
								SaveFile(key);
							}
							Drawable dr = LoaderDrawable(key);
							Message msg = null;
							if (dr == null) {
								msg = handler.obtainMessage(0, defaultDrawable);
							} else {
								msg = handler.obtainMessage(0, dr);
							}

							msg.sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		return dr;
	}

	/**
	 * Static so it holds no reference to the manager; one instance carries the URL and callback of
	 * a single request.
	 */
	private static class InnerHandler extends Handler {
		private String imgUrl;
		private ImageCallback callback;

		public InnerHandler(String imgUrl, ImageCallback callback) {
			this.imgUrl = imgUrl;
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			if (callback != null) {
				callback.imageLoaded((Drawable) msg.obj, imgUrl);
			}
		}
	}
}
