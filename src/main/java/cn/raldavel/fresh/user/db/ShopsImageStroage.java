package cn.raldavel.fresh.user.db;

import android.content.Context;

import cn.raldavel.fresh.common.ado.ImageShopDAO;
import cn.raldavel.fresh.common.utils.Databases;
import cn.raldavel.fresh.user.image.ImageInfo;
import cn.raldavel.fresh.user.image.ImageStorage;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImageStorage on the ImageShopDAO table, which maps a key to a saved file path.
 * getImage returns the path for a key, GetAll lists every row as an ImageInfo, and SaveImage adds
 * a row only when getImage finds nothing for that key. The first path saved for a key therefore
 * wins. An empty string means no path: it is returned for a null or empty key, for a missing row
 * and after a database error.
 */
public class ShopsImageStroage implements ImageStorage {
    private DbUtils db;

    public ShopsImageStroage(Context context){
        db= Databases.create(context);
    }

    @Override
    public String getImage(String key) {
        String savePath="";
        // Short-circuits a null or empty key to the empty string. The null-safe "".equals check
        // comes first.
        if("".equals(key)||key==null)return savePath;
        try {
            ImageShopDAO img= db.findFirst(Selector.from(ImageShopDAO.class).where("key","=",key));
            if(img!=null){
                savePath=img.getSavePath();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return savePath;
    }
    @Override
    public List<ImageInfo> GetAll(){
        // Never returns null. Rows that exist come back in the order findAll gives them, and an
        // error gives an empty list.
        List<ImageInfo> data=new ArrayList<ImageInfo>();
        try {
            List<ImageShopDAO> imagelist=db.findAll(ImageShopDAO.class);
            if(imagelist!=null){
                for (ImageShopDAO img :imagelist){
                    ImageInfo imgInfo=new ImageInfo();
                    imgInfo.setKey(img.getKey());
                    imgInfo.setPath(img.getSavePath());
                    data.add(imgInfo);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void SaveImage(String key, String savePath) {
       // An empty result, whether from a missing row, a stored empty path or a failed lookup, lets
       // a new row be saved. A null or empty key passes this check too.
       if(getImage(key).equals("")){
           ImageShopDAO img=new ImageShopDAO();
           img.setKey(key);
           img.setSavePath(savePath);
           try {
               db.save(img);
           } catch (DbException e) {
               e.printStackTrace();
           }
       }
    }
}
