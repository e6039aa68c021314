/*
 * Feeds RealNameImageStore a stream that yields 1000 bytes and then throws, as a dropped
 * connection would. It expects that loading the same address afterwards finds no image.
 */
package cn.raldavel.fresh.common.utils.img2;

import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealNameImageStoreTest {

    @Test
    public void aDownloadCutOffMidwayIsNotKept() {
        RealNameImageStore store = new RealNameImageStore(RuntimeEnvironment.getApplication());
        store.store("http://127.0.0.1/img/apple.png", new InputStream() {
            int sent;
            public int read() throws IOException {
                // Counts bytes sent; the 1001st read throws instead of returning a byte.
                if (sent++ >= 1000) throw new IOException("connection reset");
                return 7;
            }
        });
        assertNull(store.load("http://127.0.0.1/img/apple.png"));
    }
}
