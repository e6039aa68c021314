/*
 * Keeps in memory the first saved file path recorded for each image URL; later paths for that URL
 * are ignored.
 */
package cn.raldavel.fresh.common.utils.img;

import java.util.HashMap;

public class ImageQueue {
	private HashMap<String, String> data = new HashMap<String, String>();

	public String getItem(String key) {
		return data.get(key);
	}

	public void SetItem(String key, String savPath) {
		if (!data.containsKey(key)) {
			data.put(key, savPath);
		}
	}
}
