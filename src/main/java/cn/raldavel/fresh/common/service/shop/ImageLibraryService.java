/*
 * Declares image-library calls, both sent as POST. One is a search that yields ImageLibrary
 * entries, and the other is a tag autocomplete that yields an ImageTagsResult.
 */
package cn.raldavel.fresh.common.service.shop;

import cn.raldavel.fresh.common.dto.ImageLibrariesRequestDTO;
import cn.raldavel.fresh.common.dto.ImageTagsResult;
import cn.raldavel.fresh.common.dto.TagOfImageRequestDTO;
import cn.raldavel.fresh.common.entity.ImageLibrary;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface ImageLibraryService {
    /**
     * think performs the search by posting an ImageLibrariesRequestDTO to /imagelibrary/search.
     */
    @Api(value = "/imagelibrary/search", method = HttpRequest.HttpMethod.POST)
    void think(ImageLibrariesRequestDTO request, BussinessCallBack<List<ImageLibrary>> callBack);

    @Api(value = "/tagofimage/autocomplete", method = HttpRequest.HttpMethod.POST)
    void tags(TagOfImageRequestDTO request, BussinessCallBack<ImageTagsResult> callBack);

}
