/*
 * Declares how images are looked up, saved and listed by guid.
 */
package cn.raldavel.fresh.user.image;

import java.util.List;

public interface ImageStorage {
    String getImage(String guid);

    void SaveImage(String guid, String savPath);

    List<ImageInfo> GetAll();
}
