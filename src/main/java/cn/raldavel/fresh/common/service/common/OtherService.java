/*
 * Declares the POST endpoint that records app usage, with the resulting Long delivered through the
 * callback rather than returned.
 */
package cn.raldavel.fresh.common.service.common;

import cn.raldavel.fresh.common.dto.AppUsedLogRequest;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.client.HttpRequest;

public interface OtherService {
	@Api(value = "/appused/create", method = HttpRequest.HttpMethod.POST)
	void createUsedLog(AppUsedLogRequest req, BussinessCallBack<Long> callback);
}
