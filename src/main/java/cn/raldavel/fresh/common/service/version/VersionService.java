/*
 * Declares GET endpoints for the customer and shop app versions, both marked @Cacheable, each
 * returning an AppVersion asynchronously through the supplied callback instead of a return value.
 */
package cn.raldavel.fresh.common.service.version;

import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.Cacheable;

import com.lidroid.xutils.http.client.HttpRequest;

public interface VersionService {
	@Api(method = HttpRequest.HttpMethod.GET, value = "/ver/customer")
	@Cacheable
	void customerAppVersion(BussinessCallBack<AppVersion> doneCallback);

	@Api(method = HttpRequest.HttpMethod.GET, value = "/ver/shop")
	@Cacheable
	void shopAppVersion(BussinessCallBack<AppVersion> doneCallback);
}
