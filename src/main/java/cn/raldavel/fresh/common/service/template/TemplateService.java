/*
 * Declares the two home-template lookups as GET endpoints whose method and path come from the @Api
 * annotation, with the parsed HomeTemplate delivered through a BussinessCallBack rather than a
 * return value; both are marked @Cacheable.
 */
package cn.raldavel.fresh.common.service.template;

import cn.raldavel.fresh.common.entity.HomeTemplate;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.Cacheable;
import cn.raldavel.fresh.common.service.PathVariable;

import com.lidroid.xutils.http.client.HttpRequest;

public interface TemplateService {
	@Api(method = HttpRequest.HttpMethod.GET, value = "/homelayout/getnewest")
	@Cacheable
	void get(BussinessCallBack<HomeTemplate> callBack);

	@Api(method = HttpRequest.HttpMethod.GET, value = "/homelayout/get/{channelName}")
	@Cacheable
	void gettemplate(@PathVariable("channelName") String channelName, BussinessCallBack<HomeTemplate> callBack);
}
