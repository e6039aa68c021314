/*
 * Runs the app under Robolectric so a person can look at it; it asserts almost nothing. It brings
 * up a backend on TestBackend's port and reads the seed file's defaultPlace into
 * HostGeocoder.place. It places the device at those coordinates and starts either the launcher
 * intent or the activity named by launch.activity. Screens that finish and start another are
 * followed, and services queued along the way are created. After settling, and after an optional
 * click on the view named by launch.click, it prints the decor view tree with dump and writes a
 * PNG with screenshot. HostGeocoder.place must be set before any Geocoder lookup, because
 * getFromLocation reads it directly.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.raldavel.fresh.TestBackend;
import server.BackendServer;

/**
 * Starts the app as a user would (the normal suite skips this class):
 *   mvn -q test -Dtest=AppLaunch                                     (launcher: splash, then home)
 *   mvn -q test -Dtest=AppLaunch -Dlaunch.activity=cn.raldavel.fresh.user.UserLoginActivity
 *   mvn -q test -Dtest=AppLaunch -Dlaunch.click=btnMy                (click a view by id name first)
 * The backend stand-in is started in-process unless one already listens on its port; the device is
 * placed at its default place, which the host's geocoder names. Prints the screen as a view tree and saves target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppLaunch.HostGeocoder.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // The finally block below stops the server only when this call returned one (non-null), so
        // a server that was already listening is left running.
        BackendServer server = BackendServer.startUnlessRunning(TestBackend.port());
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            // The seed's defaultPlace object is kept in the shadow's static field so the geocoder
            // can answer for exactly these coordinates; StartTest.locate on the next line is given
            // the same latitude and longitude.
            HostGeocoder.place = JSON.parseObject(new String(Files.readAllBytes(BackendServer.seedPath()),
                    StandardCharsets.UTF_8)).getJSONObject("defaultPlace");
            StartTest.locate(ctx, HostGeocoder.place.getDoubleValue("latitude"), HostGeocoder.place.getDoubleValue("longitude"));
            String name = System.getProperty("launch.activity", "");
            // An empty launch.activity means the manifest's launcher intent. Any other value is
            // used as a fully qualified class name for an explicit intent, e.g.
            // cn.raldavel.fresh.user.UserLoginActivity.
            Intent intent = name.isEmpty() ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                    : new Intent().setClassName(ctx, name);
            // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
            // the run stops here with this message.
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
            Activity a = start(intent);
            // follow the screens that hand on and finish by themselves (the 2.8 s splash)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // The loop moves on only while the current screen has finished itself and started
            // another, so a splash that hands over to home ends on home. It stops at the first
            // screen that is still alive or that started nothing.
            Intent next = shadowOf(a).getNextStartedActivity();
            while (a.isFinishing() && next != null) {
                Intent service;
                // Every service start queued on the application is drained and created before the
                // next screen is set up, so its work is under way when that screen resumes.
                while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    startService(service);
                }
                a = start(next);
                next = shadowOf(a).getNextStartedActivity();
            }
            settle();
            String click = System.getProperty("launch.click", "");
            if (!click.isEmpty()) {
                // The id is looked up by its entry name, so launch.click=btnMy clicks R.id.btnMy;
                // the click's effects are then given time to settle.
                a.findViewById(a.getResources().getIdentifier(click, "id", a.getPackageName())).performClick();
                settle();
            }
            View root = a.getWindow().getDecorView();
            System.out.println("=== screen of " + a.getClass().getName() + " ===");
            dump(root, "");
            // The file is named after the final activity's simple class name, under target/screens
            // relative to the working directory.
            File png = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
            screenshot(root, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            if (server != null) server.stop();
        }
    }

    /** The host's geocoder, for every Geocoder: it knows the stand-in's default place by its seed name, and no other. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Set by launch before any activity starts; getFromLocation compares against its latitude
         * and longitude and copies its address string.
         */
        static JSONObject place;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks Geocoder.isPresent goes on to ask
            // for an address.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            // The match uses exact == on doubles, so only the very coordinates given to
            // StartTest.locate find the address. Any other point, even a close one, gets an empty
            // list, and maxResults is never consulted.
            if (latitude == place.getDoubleValue("latitude") && longitude == place.getDoubleValue("longitude")) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, place.getString("address"));
                found.add(address);
            }
            return found;
        }
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component. Its class is loaded by name, and setup runs
        // the activity through create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void startService(Intent intent) throws Exception {
        // Only create is driven here, so the service's onCreate runs; no start command is
        // delivered to it.
        Robolectric.buildService((Class) Class.forName(intent.getComponent().getClassName()), intent).create();
    }

    /** Lets background requests finish and their answers reach the screen. */
    static void settle() throws InterruptedException {
        // 150 rounds of a 10 ms real sleep followed by draining the main looper give background
        // threads about 1.5 s of wall time. Whatever they post to the main thread runs in the next
        // idle.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void screenshot(View root, File out) throws Exception {
        // The root must already be laid out, since its width and height size the bitmap; native
        // graphics mode makes draw produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // mkdirs creates target/screens the first time; the PNG quality of 100 makes no difference
        // because PNG is lossless.
        out.getParentFile().mkdirs();
        FileOutputStream fo = new FileOutputStream(out);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        fo.close();
    }

    static void dump(View v, String indent) {
        String id = "";
        // Views with an id are labelled @ plus the resource entry name. An id the resources don't
        // know makes getResourceEntryName throw, and the label falls back to # plus the id in hex.
        if (v.getId() != View.NO_ID) {
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Each printed line reads like TextView @tvTitle "text" [0,48 360x56], with (hidden) added
        // when the view's own visibility isn't VISIBLE.
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " "
                + v.getWidth() + "x" + v.getHeight() + "]" + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            // Children are printed depth first, each level indented two more spaces than its
            // parent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
