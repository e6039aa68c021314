/*
 * Declares two POST endpoints for user data; each passes a request object as the body and reports
 * the result through a BussinessCallBack typed as Boolean, with the path given by the @Api
 * annotation.
 */
package cn.raldavel.fresh.common.service.user;

import cn.raldavel.fresh.common.dto.MyCollectionsRequest;
import cn.raldavel.fresh.common.dto.UserInfoRequest;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.client.HttpRequest;

public interface UserInfoService {
	@Api(method = HttpRequest.HttpMethod.POST, value = "/userinformation/edituser")
	void updateUserInfo(UserInfoRequest userInfoRequest,
			BussinessCallBack<Boolean> callback);
	
	@Api(method = HttpRequest.HttpMethod.POST, value = "/userinformation/favshops")
	void getCollections(MyCollectionsRequest myCollectionsRequest, BussinessCallBack<Boolean> callBack);
}
