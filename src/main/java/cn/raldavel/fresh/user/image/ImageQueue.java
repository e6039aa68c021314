/*
 * Keeps an in-memory map from guid to saved path. The first path stored for a guid is kept, and
 * later ones for the same guid are ignored.
 */
package cn.raldavel.fresh.user.image;

import java.util.HashMap;

public class ImageQueue {

    private HashMap<String, String> data = new HashMap<String, String>();

    public String getItem(String guid) {
        return data.get(guid);
    }

    public void SetItem(String guid, String savPath) {
        if (!data.containsKey(guid)) {
            data.put(guid, savPath);
        }
    }

}
