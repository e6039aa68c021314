/*
 * Contract for turning a service interface into a working implementation bound to a context.
 */
package cn.raldavel.fresh.common.service.impl;

import android.content.Context;

public interface ServiceFactory {

	<T> T createService(Context context, Class<T> clazz);

}
