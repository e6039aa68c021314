package cn.raldavel.fresh.user;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource aapt compiled carries the id the committed R classes give it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void compiledIdsMatchBothRClasses() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> bad = new ArrayList<String>();
        int checked = 0;
        for (Class<?> r : new Class<?>[] { R.class, cn.raldavel.fresh.common.R.class }) {
            for (Class<?> inner : r.getDeclaredClasses()) {
                if (inner.getSimpleName().equals("styleable")) continue;
                for (Field f : inner.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int got = res.getIdentifier(f.getName(), inner.getSimpleName(), "cn.raldavel.fresh.user");
                    if (got == 0) continue;
                    checked++;
                    if (got != f.getInt(null)) bad.add(inner.getSimpleName() + "." + f.getName());
                }
            }
        }
        assertTrue(bad.toString(), bad.isEmpty());
        assertTrue(checked > 10);
        assertTrue(res.getString(R.string.host).startsWith("http://127.0.0.1:"));
    }
}
