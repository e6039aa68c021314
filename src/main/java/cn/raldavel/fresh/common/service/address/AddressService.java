/*
 * Declares the calls for a user's addresses: create with POST, list, get and fetch the default
 * with GET, update with PUT, and delete by id. Each result arrives through a callback typed for
 * it: a single address, a list of addresses, or Boolean for delete.
 */
package cn.raldavel.fresh.common.service.address;

import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.PathVariable;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface AddressService
{
	@Api(method=HttpRequest.HttpMethod.POST, value="/address")
	public void create(CustomerAddress address, final BussinessCallBack<CustomerAddress> callBack);

	/**
	 * The PathVariable name id matches the {id} placeholder in the path.
	 */
	@Api(method=HttpRequest.HttpMethod.DELETE, value="/address/{id}")
	public void delete(@PathVariable("id")  long id, final BussinessCallBack<Boolean> callBack);

	@Api(method=HttpRequest.HttpMethod.GET, value="/address")
	public void list(BussinessCallBack<List<CustomerAddress>> callBack);
	
	@Api(method=HttpRequest.HttpMethod.GET, value="/address/{id}")
	public void get(@PathVariable("id")  long id, BussinessCallBack<CustomerAddress> callBack);
	
	/**
	 * update sends the whole address to /address instead of putting the id in the path as delete
	 * and get do.
	 */
	@Api(method=HttpRequest.HttpMethod.PUT, value="/address")
	public void update(CustomerAddress address, final BussinessCallBack<CustomerAddress> callBack);
	
	@Api(method=HttpRequest.HttpMethod.GET, value="/address/getDefaultAddress")
	public void getDefailtAddress(final BussinessCallBack<CustomerAddress> callBack);
}
