/*
 * Declares one home page call that posts a HomePageRequest to /public/homepage and delivers a
 * HomePageResponse to the callback.
 */
package cn.raldavel.fresh.common.service;

import cn.raldavel.fresh.common.request.HomePageRequest;
import cn.raldavel.fresh.common.response.HomePageResponse;

import com.lidroid.xutils.http.client.HttpRequest;

public interface HomePageService {
	@Api(method = HttpRequest.HttpMethod.POST, value = "/public/homepage")
	void getHomePagelist(final HomePageRequest request,
			BussinessCallBack<HomePageResponse> callBack);
}
