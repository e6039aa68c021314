/*
 * Turns a JSON string into the first generic type argument reported by the callback, so a typed
 * result can be passed on. It returns null when that type is not parameterized, has no arguments,
 * or parsing fails; a String argument gets the raw JSON back unchanged.
 */
package cn.raldavel.fresh.common.utils;

import android.util.Log;

import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ClassUtils {

    public static Object castTo(String json, BussinessCallBack<?> callBack) {
        Object data = null;

        Type type = callBack.getGenericType();

        /// 尝试转换为声明的类型
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type[] genericTypes = parameterizedType.getActualTypeArguments();

            // 如果有声明的泛型，才进行转换
            if (genericTypes.length > 0) {
                // Only the first argument counts: for a type like X<Order, Long>, genericTypes[0]
                // is Order.
                Type genericType = genericTypes[0];

                Log.d("Networks InnerCallback", "泛型类型 " + genericType.toString());

                // 如果转换为 String ，不需要进行特殊处理
                if (genericType == String.class) {
                    data = json;
                } else {

                    try {
                        // Parse errors are logged and swallowed, so a bad payload reaches the
                        // caller as null, not as an exception.
                        data = JSON.parseObject(json, genericType);
                    } catch (Exception e) {
                        Log.d("Networks InnerCallback", "转型失败: 原始内容 " + json + "， 目标类型 " + genericType);
                    }
                }
            }
        }
        return data;
    }
}
