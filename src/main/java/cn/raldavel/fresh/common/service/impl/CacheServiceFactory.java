/*
 * Wraps another ServiceFactory so that methods marked @Cacheable are answered from a file in the
 * external cache directory when one exists. Without a file, the result is fetched and saved there.
 * Unmarked methods go straight to the wrapped service. For marked methods, the proxy replays the
 * stored text to the caller's callback and then calls the service again with a callback that only
 * rewrites the file. When no file exists, it uses forceCallService, which saves the response and
 * then delivers it. The last argument of each marked method must be the caller's callback.
 */
package cn.raldavel.fresh.common.service.impl;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.CacheKeyGenerator;
import cn.raldavel.fresh.common.service.Cacheable;
import cn.raldavel.fresh.common.utils.ClassUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public class CacheServiceFactory implements ServiceFactory {

	private final static String TAG = CacheServiceFactory.class.getSimpleName();

	private ServiceFactory target;

	public CacheServiceFactory(ServiceFactory target) {
		this.target = target;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T createService(final Context ctx, Class<T> clazz) {

		// The wrapped service is created once per createService call and shared by every
		// invocation of the returned proxy.
		final T targetService = target.createService(ctx, clazz);

		InvocationHandler h = new InvocationHandler() {

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Cacheable cacheable = method.getAnnotation(Cacheable.class);
				if (cacheable == null) {
					return method.invoke(targetService, args);
				} else {
					// A new key generator is created by reflection on every call, so the generator
					// class needs an accessible no-argument constructor.
					CacheKeyGenerator generator = cacheable.keyGenerator().newInstance();
					String cacheName = cacheable.name();
					// An empty name falls back to the interface's simple name, so cache name
					// CommentService with key commentlist gives the file
					// CommentService_commentlist.
					if (cacheName.equals("")) {
						cacheName = method.getDeclaringClass().getSimpleName();
					}
					String key = generator.generate(method, args);
					File cacheDir = ctx.getExternalCacheDir();
					cacheDir.mkdirs();
					File cacheFile = new File(cacheDir, cacheName + "_" + key);
					if (cacheFile.exists()) {
						Log.i(TAG, "使用缓存文件 " + cacheFile.getAbsolutePath());

						FileChannel fc = new FileInputStream(cacheFile).getChannel();
						ByteBuffer buf = ByteBuffer.allocate(1024);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						WritableByteChannel outChannel = Channels.newChannel(baos);

						int len;
						// Copies the whole file through a 1 KB buffer, and the loop stops once
						// read returns 0 or -1 at end of file.
						do {
							((Buffer) buf).clear();
							len = fc.read(buf);
							((Buffer) buf).flip();

							outChannel.write(buf);
						} while (len > 0);
						fc.close();
						// Decodes with the platform default charset, while the files are written
						// as UTF-8.
						String s = new String(baos.toByteArray());
						
						@SuppressWarnings("rawtypes")
						BussinessCallBack targetCallback = (BussinessCallBack) args[args.length - 1];
						// The stored text is converted by ClassUtils.castTo using the caller's
						// callback, then wrapped as a successful ResponseInfo.
						Object targetResult = ClassUtils.castTo(s, targetCallback);
						@SuppressWarnings("rawtypes")
						ResponseInfo newResp = new ResponseInfo(null, targetResult, true);
						// If the caller's onSuccess throws while handling the cached result, the
						// service is called again through forceCallService so the caller still
						// gets a response.
						try {
							targetCallback.onSuccess(newResp);
						} catch (Exception e1) {
							Log.i(TAG, "读取缓存文件错误[" + cacheFile.getAbsolutePath() + "]，重新调用接口 ");
							forceCallService(method, targetService, cacheFile, args);
						} finally {
							// 刷新缓存文件
							Object[] newArgs = new Object[args.length];
							// Because this runs in finally, the refresh follows every cached
							// delivery, including one followed by a forceCallService fallback. Its
							// callback only rewrites the file: failures are printed and business
							// errors are dropped without reaching the caller.
							System.arraycopy(args, 0, newArgs, 0, args.length - 1);
							newArgs[newArgs.length - 1] = new BussinessCallBack<String>() {
								@Override
								public void onFailure(HttpException exception, String message) {
									super.onFailure(exception, message);
									System.out.println("Fail >>>>>> " + message);
									exception.printStackTrace();
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> resp) {
									System.out.println(resp.result);
									try {
										// Truncates the file and rewrites it with the UTF-8 bytes
										// of the raw response text.
										FileChannel fc = new FileOutputStream(cacheFile).getChannel();
										fc.write(ByteBuffer.wrap(resp.result.getBytes("utf-8")));
										fc.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onBussinessException(int errorCode, String errorMessage) {
								}
							};
							method.invoke(targetService, newArgs);
						}

					} else {
						Log.i(TAG, "缓存文件 " + cacheFile.getAbsolutePath() + "不存在");
						forceCallService(method, targetService, cacheFile, args);
					}

					return null;
				}
			}
		};
		// The proxy implements only the requested interface, and marked methods always yield null,
		// so they are meant to return void.
		T service = (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { clazz }, h);
		return service;
	}

	/**
	 * Calls the service and saves the raw response before converting and delivering it. Failures
	 * and business errors reach the caller.
	 */
	@SuppressWarnings("unchecked")
	private void forceCallService(Method method, Object targetService, final File cacheFile, Object[] args)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Object[] newArgs = new Object[args.length];
		// The last argument is swapped for a String callback so the raw response text can be saved
		// before it is converted for the caller.
		System.arraycopy(args, 0, newArgs, 0, args.length - 1);

		final BussinessCallBack targetCallback = (BussinessCallBack) args[args.length - 1];
		newArgs[newArgs.length - 1] = new BussinessCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				super.onFailure(exception, message);
				System.out.println("Fail >>>>>> " + message);
				exception.printStackTrace();
				targetCallback.onFailure(exception, message);
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				targetCallback.onBussinessException(errorCode, errorMessage);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				System.out.println(resp.result);
				try {
					// A failed save is only printed, and conversion and delivery to the caller
					// still happen.
					FileChannel fc = new FileOutputStream(cacheFile).getChannel();
					fc.write(ByteBuffer.wrap(resp.result.getBytes("utf-8")));
					fc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Object targetResult = ClassUtils.castTo(resp.result, targetCallback);
				@SuppressWarnings("rawtypes")
				ResponseInfo newResp = new ResponseInfo(null, targetResult, true);

				targetCallback.onSuccess(newResp);
			}

		};
		method.invoke(targetService, newArgs);
	}

}
