/*
 * Fills "{name}" placeholders in a path, taking the values either from a bean's public getters or
 * from a map. Both overloads walk the PLACEHOLDER matches and append each replacement, and they
 * differ only in how a value is looked up. Any placeholder whose value is null or missing is
 * written back unchanged.
 */
package cn.raldavel.fresh.common.utils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填充 @Api 路径中的 "{name}" 占位符。没有对应值的占位符原样保留。
 */
public class StringUtils {

    /**
     * \w+ admits only letters, digits and underscores, so text like "{}" or "{a-b}" is not treated
     * as a placeholder.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

    /**
     * 从 bean 的 getter（getName()/isName()）取值填充占位符。bean 为 null 或 "" 时不做改动。
     */
    public static String setParameters(String uri, Object bean) {
        if (uri == null || bean == null || "".equals(bean)) {
            return uri;
        }
        Matcher m = PLACEHOLDER.matcher(uri);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = getProperty(bean, m.group(1));
            // quoteReplacement keeps any '$' or '\' in a value literal. For example, "/shop/{id}"
            // with getId() returning 7 gives "/shop/7"; with no getter, group(0) puts back "{id}".
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : m.group(0)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 从 name -> value 的 map 中取值填充占位符。
     */
    public static String setParameters(String uri, Map<String, Object> values) {
        // An empty map leaves the uri unchanged without scanning it.
        if (uri == null || values == null || values.isEmpty()) {
            return uri;
        }
        Matcher m = PLACEHOLDER.matcher(uri);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = values.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : m.group(0)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 读取 bean 的属性值；没有该属性的 getter 时返回 null。
     */
    private static Object getProperty(Object bean, String name) {
        // \w+ guarantees the name is non-empty. The name "id" gives the candidates "getId" and
        // then "isId".
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String[] getters = { "get" + cap, "is" + cap };
        for (String getter : getters) {
            try {
                // getMethod finds only public methods, inherited ones included. Any exception,
                // whether the method is missing or it throws when invoked, moves on to the next
                // candidate.
                Method method = bean.getClass().getMethod(getter);
                return method.invoke(bean);
            } catch (Exception e) {
                // 没有这个 getter，试下一个
            }
        }
        return null;
    }
}
