/*
 * Persists URL-to-file-path pairs so ImageManager can find earlier downloads.
 */
package cn.raldavel.fresh.common.utils.img;

import java.util.List;

public interface ImageStorage {
	public void SaveImage(String key, String savePath);

	public String getImage(String key);

	public List<ImageInfo> GetAll();
}
