package cn.raldavel.fresh.common.utils.img;

/**
 * 图片 key 与本地路径，与 user.image 的 ImageInfo 相同
 */
public class ImageInfo extends cn.raldavel.fresh.user.image.ImageInfo {
}
