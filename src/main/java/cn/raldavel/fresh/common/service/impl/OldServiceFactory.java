/*
 * Builds a service from an interface whose methods carry @Api, using a dynamic proxy that fills in
 * the URI and sends the request through Networks.send. When any method of the interface carries
 * @Cacheable, a second proxy is layered on top. It checks a shared in-memory cache and, on a miss,
 * replaces the caller's callback with CacheCallback so the response is stored before being passed
 * on. Each method takes either a callback alone, or one parameter value followed by a callback.
 */
package cn.raldavel.fresh.common.service.impl;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.Cacheable;
import cn.raldavel.fresh.common.service.PathVariable;
import cn.raldavel.fresh.common.service.ServiceCache;
import cn.raldavel.fresh.common.service.cache.MemoryCache;
import cn.raldavel.fresh.common.utils.Networks;
import cn.raldavel.fresh.common.utils.StringUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OldServiceFactory implements ServiceFactory {

    private final static String TAG = OldServiceFactory.class.getSimpleName();

    public <T> T createService(final Context ctx, final Class<T> clazz) {

	InvocationHandler h = new InvocationHandler() {

	    @Override
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// A method without @Api is only logged and returns null, without sending anything.
		Api api = method.getAnnotation(Api.class);
		if (api == null) {
		    Log.d(TAG, method.toString() + " 没有声明为@Api，忽略此方法.");
		} else {
		    Class<?>[] parameterTypes = method.getParameterTypes();
		    // Only GET methods may have a parameter count other than two; for example, a POST
		    // method taking just a callback is rejected with an exception.
		    if (parameterTypes.length != 2 && api.method() != HttpRequest.HttpMethod.GET) {
			throw new Exception("Api声明的方法，当method=" + api.method() + "时必须有两个参数，第二个参数"
			        + "类型必须是RequestCallBack");
		    }
		    Object paramValue;
		    BussinessCallBack<?> callback;
		    // With a single parameter, that parameter is the callback and the request value is the
		    // empty string; otherwise the first argument is the value and the second is the
		    // callback.
		    if (parameterTypes.length == 1) {
			paramValue = "";
			callback = (BussinessCallBack<?>) args[0];
		    } else {
			paramValue = args[0];
			callback = (BussinessCallBack<?>) args[1];
		    }
		    String uri = api.value();
		    // The URI is filled twice: first from the request value, then from arguments marked
		    // @PathVariable, each keyed by its annotation's name.
		    uri = StringUtils.setParameters(uri, paramValue);

		    Annotation[][] annosArray = method.getParameterAnnotations();
		    Map<String, Object> pathValues = new HashMap<String, Object>();
		    for (int i = 0; i < annosArray.length; i++) {
			Annotation[] annos = annosArray[i];
			for (int j = 0; j < annos.length; j++) {
			    Annotation anno = annos[j];
			    if (anno instanceof PathVariable) {
				PathVariable pv = (PathVariable) anno;
				String paramName = pv.value();
				// Index i matches args[i] because getParameterAnnotations returns one array per
				// parameter, in declaration order.
				Object value = args[i];
				pathValues.put(paramName, value);
			    }
			}
		    }

		    uri = StringUtils.setParameters(uri, pathValues);

		    HttpRequest.HttpMethod httpMethod = api.method();

		    String msg = String.format("Call api uri=<%s>, methodName=<%s>, parameters=<%s>", uri, method.getName(),
			    Arrays.toString(args));
		    Log.d(TAG, msg);

		    // The request is sent asynchronously, and the proxy returns null, so results reach the
		    // caller only through the callback.
		    Networks.send(ctx, httpMethod, uri, paramValue, callback);

		}

		return null;

	    }

	};
	// This inner proxy is returned directly when no method is cacheable; otherwise it is the
	// target that the caching proxy calls.
	Object instance = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, h);

	// 声明接口中是否包含@Cacheable注解的方法
	boolean useCache = false;
	Method[] ms = clazz.getMethods();
	// A single @Cacheable method in the interface is enough to put every method behind the caching
	// proxy, where unmarked methods simply pass through.
	for (Method m : ms) {
	    Cacheable anno = m.getAnnotation(Cacheable.class);
	    if (anno != null) {
		useCache = true;
	    }
	}
	Object service;
	if (useCache) {
	    InvocationHandler cacheHandler = new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		    Cacheable cacheable = method.getAnnotation(Cacheable.class);
		    if (cacheable != null) {
			// 有Cacheable注解的处理
			String cacheName = cacheable.name();
			if ("".equals(cacheName)) {
			    // An empty name defaults to the fully qualified interface name plus the method
			    // name, as in cn.raldavel.fresh.common.service.comment.CommentService#commentlist,
			    // so each method gets its own group.
			    cacheName = method.getDeclaringClass().getName() + "#" + method.getName();
			}

			Log.d(TAG, "使用cache -> cacheName = <" + cacheName);
			// 获取原始的接口调用中的参数
			Class<?>[] parameterTypes = method.getParameterTypes();
			Object cacheKey;
			BussinessCallBack callback;
			if (parameterTypes.length == 1) {
			    // Methods that take only a callback all share the empty-string key within their
			    // group.
			    cacheKey = "";
			    callback = (BussinessCallBack) args[0];
			} else {
			    cacheKey = args[0];
			    callback = (BussinessCallBack) args[1];
			}

			// A null from the cache means the entry is absent or expired, so a stored null result
			// is never served from the cache.
			Object result = cache.get(cacheName, cacheKey);
			if (result != null) {
			    // 从Cache中读取，包装结果
			    ResponseInfo ri = new ResponseInfo(null, result, true);
			    callback.onSuccess(ri);
			    if (callback instanceof BussinessCallBack) {
				callback.onFinish();
			    }
			    Log.d(TAG, "读取自缓存 ");
			} else {
			    // 从原始方法来获取，并保存，返回结果
			    // 封装为cache机制的回调函数
			    int expireInSeconds = cacheable.expireInSeconds();
			    CacheCallback<?> cc = new CacheCallback(cacheName, cacheKey, expireInSeconds, callback);

			    // The caller's args array is changed in place, with the caching callback put where
			    // the original callback was.
			    if (args.length == 2)
				args[1] = cc;
			    else
				args[0] = cc;

			    method.invoke(instance, args);
			}
		    } else {
			Log.d(TAG, "没有cache");
			return method.invoke(instance, args);
		    }
		    return null;
		}
	    };
	    service = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, cacheHandler);
	    Log.d("ServiceUtils", "Create a service with cache for " + clazz.getName());
	} else {
	    Log.d("ServiceUtils", "Create a service for " + clazz.getName());
	    service = instance;
	}

	return (T) service;
    }

    /**
     * A single MemoryCache instance is shared by every service this class creates.
     */
    private static final ServiceCache cache = new MemoryCache();

    // 为将结果写入缓存的回调函数
    private static class CacheCallback<T> extends BussinessCallBack<T> {

	/**
	 * The caller's original callback, which receives every outcome after the wrapper has handled
	 * it.
	 */
	private BussinessCallBack<T> target;
	private String cacheName;
	private Object cacheKey;
	private int expireInSecond;

	public CacheCallback(String cacheName, Object cacheKey, int expireInSecond, BussinessCallBack<T> target) {
	    this.target = target;
	    this.cacheName = cacheName;
	    this.cacheKey = cacheKey;
	    this.expireInSecond = expireInSecond;

	    // 获取泛型超类
	    target.getClass().getGenericSuperclass();
	}

	@Override
	public void onFailure(HttpException exception, String message) {
	    target.onFailure(exception, message);
	}

	@Override
	public void onFinish() {
	    if (target instanceof BussinessCallBack) {
		target.onFinish();
	    }
	}

	@Override
	public void onBussinessException(int errorCode, String errorMessage) {
	    if (target instanceof BussinessCallBack) {
		target.onBussinessException(errorCode, errorMessage);
	    }
	}

	@Override
	public void onSuccess(ResponseInfo<T> resp) {
	    Log.d(TAG, "写入缓存 " + cacheName + ", " + cacheKey + ", " + resp.result);
	    // Only successful results are stored, under the group and key captured when this callback
	    // was created, and they are stored before the caller sees them; failures and business
	    // errors are forwarded without caching.
	    cache.put(cacheName, cacheKey, resp.result, expireInSecond);
	    target.onSuccess(resp);
	}

	@Override
	public Type getGenericType() {
	    // Returns the original callback's generic superclass rather than this wrapper's, whose
	    // type argument is only the type variable T.
	    return target.getClass().getGenericSuperclass();
	}
    }

}
