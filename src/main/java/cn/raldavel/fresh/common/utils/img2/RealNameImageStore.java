/*
 * Stores image files under the app's temp folder, deriving each file name from its URL so that
 * store and load for the same URL reach the same file.
 */
package cn.raldavel.fresh.common.utils.img2;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RealNameImageStore implements AsyncImageLoader.ImageStore {

	private final String IMAGE_PATH;

	public RealNameImageStore(Context ctx) {
		IMAGE_PATH = FileUtils.getTempDir(ctx) + "/images/";
	}

	private String urlToPath(String imageUrl) {
		String fileName = null;
		if (imageUrl != null && !imageUrl.equals("")) {
			int index = imageUrl.lastIndexOf('/');
			fileName = imageUrl.substring(index + 1);
			int end = fileName.indexOf('.');
			if (end > 0){
				fileName = fileName.substring(0, end);
			}
			fileName = IMAGE_PATH + fileName;
			Log.d("RealNameImageStore", fileName);
		}
		return fileName;
	}

	@Override
	public void store(String imageUrl, InputStream in) {
		// A null path makes store do nothing; the input stream is read to its end but closing it
		// is left to the caller.
		String fileName = urlToPath(imageUrl);
		if (fileName != null) {
			OutputStream out = null;
			try {
				File file = new File(fileName);
				// Creates the images folder on the first store.
				file.getParentFile().mkdirs();
				out = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buf = new byte[512];
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A cut-off file would load as a corrupt image: close and drop it, so the next load
				// downloads again.
				try {
					if (out != null) out.close();
				} catch (IOException ignored) {
				}
				new File(fileName).delete();
			}
		}

	}

	@Override
	public InputStream load(String imageUrl) {
		// Null for an unusable URL or when no file exists; the caller must close the returned
		// stream.
		String fileName = urlToPath(imageUrl);
		
		if (fileName == null) {
			return null;
		}
		
		File file = new File(fileName);
		InputStream inputStream = null;
		if (file.isFile() && file.exists()) {
			try {
				inputStream = new BufferedInputStream(new FileInputStream(fileName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}

}
