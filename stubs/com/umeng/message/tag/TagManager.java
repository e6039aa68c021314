/*
 * Stand-in for the Umeng push SDK (a push service, not on Maven Central): only the members this
 * app calls. Nothing is sent anywhere.
 */
package com.umeng.message.tag;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标签：保存在 SharedPreferences 中，以逗号分隔。
 */
public class TagManager {

    private static final String KEY_TAGS = "tags";

    private final SharedPreferences prefs;

    public TagManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public synchronized Result add(String... tags) throws Exception {
        List<String> list = list();
        for (String tag : tags) {
            if (tag != null && tag.length() > 0 && !list.contains(tag)) {
                list.add(tag);
            }
        }
        store(list);
        return new Result("ok", list.size());
    }

    public synchronized Result reset() throws Exception {
        store(new ArrayList<String>());
        return new Result("ok", 0);
    }

    /**
     * Reads only the local string; Umeng's list() fetches the device's tags from its server and
     * can throw on failure, which this stub never does.
     */
    public synchronized List<String> list() throws Exception {
        String s = prefs.getString(KEY_TAGS, "");
        List<String> list = new ArrayList<String>();
        if (s.length() > 0) {
            list.addAll(Arrays.asList(s.split(",")));
        }
        return list;
    }

    private void store(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String tag : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(tag);
        }
        prefs.edit().putString(KEY_TAGS, sb.toString()).commit();
    }

    /**
     * 标签操作结果
     */
    public static class Result {
        public final String status;
        /** 当前标签数 */
        public final int count;

        public Result(String status, int count) {
            this.status = status;
            this.count = count;
        }

        @Override
        public String toString() {
            return "Result{status=" + status + ", count=" + count + "}";
        }
    }
}
