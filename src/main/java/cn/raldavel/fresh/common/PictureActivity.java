/*
 * Activity that opens the camera as soon as it is created, with the photo written to a timestamped
 * file under external storage. When the camera returns, the photo is cropped square through
 * ImageUtils and re-encoded as JPEG at quality 80 into a new file. That file's Uri is returned
 * under "imgUri" with result code 31. onCreate sets result 10 first, so cancelling or a failed
 * decode returns 10 to the caller.
 */
package cn.raldavel.fresh.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import cn.raldavel.fresh.common.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureActivity extends Activity {

	private File tmpFile; // 用于拍照的图片存储地址
	public static final String IMAGE_UNSPECIFIED = "image/*";// 匹配所有格式的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictrue);
		// 设置下返回结果，当需要在拍照失败或者取消时需要设置
		setResult(10);
		// 开始拍照
		capturePicture();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pictrue, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 建立临时目录和文件
	 * 
	 * @return file 文件
	 */
	private File createTmpFile() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/cptrue/temp/");// 临时存放目录
		if (!dir.exists()) { // 临时目录不存在
			boolean created = dir.mkdirs();
			Log.i("PictureActivity", "创建目录 " + dir.getAbsolutePath() + " "
					+ (created ? "成功" : "失败"));
		}
		// The file name is the current time in milliseconds, so two calls within the same
		// millisecond would give the same file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");// 临时文件
		return file;
	}

	/**
	 * 调用相机拍照
	 */
	public void capturePicture() {
		tmpFile = createTmpFile();// 创建临时目录和文件
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用相机拍照
		Log.i("PictureActivity",
				"capture to temp file : " + tmpFile.getAbsolutePath());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));// 拍照结果存到临时文件
		// Request code 30 is the one the camera branch in onActivityResult checks for.
		startActivityForResult(intent, 30);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 30) {// 相机返回
			// If decoding the camera file directly fails, the photo is added to the media store
			// and the path it reports is tried instead. An empty path skips that second try.
			Bitmap bmp = ImageUtils.cropSquare(tmpFile.getAbsolutePath(),
					800);
			if (bmp == null) {
				String path = getOriginalImagePath(tmpFile);
				if (!"".equals(path)) {
					bmp = ImageUtils.cropSquare(path, 800);
				}
			}
			if (bmp == null) { // both decodes failed: the result stays the 10 set in onCreate
				finish();
				return;
			}
			// A new timestamped file receives the re-encoded JPEG, so the camera's file stays on
			// disk and tmpFile now points to the output file.
			tmpFile = createTmpFile();
			FileOutputStream fos;
			try {
				// An exception here is only printed. Result 31 is still set with the Uri of this
				// file, even though it may be missing or only partly written.
				fos = new FileOutputStream(tmpFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Uri uri = Uri.fromFile(tmpFile);
			Intent intent = new Intent();
			intent.putExtra("imgUri", uri);
			setResult(31, intent);
			finish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 40) {// 图片裁剪返回
			// The "data" bitmap is written as JPEG to a new file in the default temp directory.
			// This branch sets no result, does not finish, and does not pass the file's path
			// anywhere.
			Bitmap bmp = data.getParcelableExtra("data");
			System.out.println("裁剪图片结果: " + bmp);
			FileOutputStream fos = null;
			try {
				File crop = File.createTempFile("crop", ".jpg");// 创建临时文件
				fos = new FileOutputStream(crop);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);// 写入文件
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Any other outcome, such as a cancelled camera, finishes with the result 10 set in
			// onCreate.
			finish();
		}
	}

	/**
	 * 获取图片的绝对路径
	 * 
	 * @param imageFile
	 * @return 图片路径，失败时为空串
	 */
	@SuppressWarnings("deprecation")
	public String getOriginalImagePath(File imageFile) {
		// An empty string is the failure value, and the caller checks for exactly that.
		String path = "";
		try {
			// insertImage adds the file to the media store and returns a content Uri string; the
			// DATA column of that row holds the stored file's path. If insertImage returns null,
			// Uri.parse throws, and the catch below keeps the empty path.
			Uri uri = Uri.parse(android.provider.MediaStore.Images.Media
					.insertImage(this.getContentResolver(), imageFile
							.getAbsolutePath(), null, null));
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The return value of moveToFirst is not checked, so an empty cursor makes getString
			// throw, which is caught below and also yields "".
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			System.out.println(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
}
