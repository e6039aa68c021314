/*
 * Saves image bytes to external storage under one folder per day and records each URL with its
 * file path in the image_info table, so load finds the file by looking up the URL. File names come
 * from the clock rather than the URL, so the database row is the only link between the two.
 */
package cn.raldavel.fresh.common.utils.img2;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * SDCard图片存储
 */
public class SdcardImageStore implements AsyncImageLoader.ImageStore {

	private static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/cptrue/images/";
	private DbUtils db;

	/**
	 * The DbUtils handle from Databases is kept for all later store and load calls.
	 */
	public SdcardImageStore(Context ctx) {
		this.db = Databases.create(ctx);
	}

	@Override
	public void store(String imageUrl, InputStream in) {
		// Yields a dated subfolder IMAGE_PATH + "yyyy/MM/dd/" filled with today's date; mkdirs
		// below creates any missing levels.
		String path = DateFormat.format("yyyy/MM/dd", new Date()).toString();
		// 按照日期创建目录
		path = IMAGE_PATH + path + "/";
		File dir = new File(path);
		dir.mkdirs(); // 创建上层目录
		Log.i("SdcardImageStore", "dir = " + dir + "  " + dir.exists() + "  " + dir.isDirectory() + "  " + dir.isFile());

		// 以时间戳作文件名，保留原扩展名
		String fileName = path + System.nanoTime();
		if (imageUrl.lastIndexOf('.') > 0 && imageUrl.lastIndexOf('.') > imageUrl.lastIndexOf('/')) {
			fileName = fileName + imageUrl.substring(imageUrl.lastIndexOf('.'));
		}
		Log.i("SdcardImageStore", "save file = " + fileName);

		// 写文件
		boolean saved = false;
		// When writing fails no row is saved, so load will not find that file.
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 写数据库
		if (saved) {
			// Each successful store adds a new row, even for a URL already saved.
			ImageInfo ii = new ImageInfo();
			ii.setUrl(imageUrl);
			ii.setPath(fileName);
			try {
				db.save(ii);
			} catch (DbException e) {
				e.printStackTrace();
			}
			Log.i("SdcardImageStore", "Saved File " + fileName);
		}
	}

	@Override
	public InputStream load(String imageUrl) {
		// Looks up rows whose url column equals imageUrl; when a URL has several rows, findFirst
		// returns just one of them.
		Selector selector = Selector.from(ImageInfo.class);
		selector.where("url", "=", imageUrl);

		ImageInfo ii;
		try {
			ii = db.findFirst(selector);
			if (ii == null) {
				Log.i(this.getClass().getSimpleName(), "load from db <" + imageUrl + "> not found");
				return null;
			}

			String path = ii.getPath();
			if (path == null) {
				return null;
			}

			// A row whose file is gone yields null, so the loader downloads again while the row
			// itself stays.
			File file = new File(path);
			InputStream stream = null;
			if (file.isFile() && file.exists()) {
				try {
					stream = new BufferedInputStream(new FileInputStream(path));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return stream;
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return null;

	}

	/**
	 * Maps to the image_info table; url is the lookup key and path the saved file.
	 */
	@Table(name = "image_info")
	public static class ImageInfo {
		private int id;
		private String url;
		private String path;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		@Override
		public String toString() {
			return "ImageInfo [url=" + url + ", path=" + path + "]";
		}

	}

}
