/*
 * Static helpers for home-screen tests. They seed the member and the cart in preferences, grant
 * the permissions the home asks for, build MainFragmentActivity and wait until its loading shimmer
 * is gone. They also read the intents the app started and click views. Each click idles the main
 * looper, so the screen changes it causes have happened before the next read.
 */
package com.obbedor.onlineshop.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.TestSupport;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the home as the app does and reads what it starts. */
final class Home {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static DataPref pref() {
        return new DataPref(app());
    }

    static void loginBudi() {
        // Logs in one fixed member through DataPref.
        pref().setMember("budi@example.com", "Budi Santoso", "a1b2c3d4e5f6", "081234567890", true);
    }

    /** The home built from intent (permissions granted), once get_store has answered. */
    static ActivityController<MainFragmentActivity> start(Intent intent) {
        // Permissions are granted before the activity is built, so no permission request opens
        // during setup.
        grant();
        ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        // Waits for the home's shimmer view to become GONE, which is taken as the get_store answer
        // having arrived.
        TestSupport.waitFor(() -> c.get().findViewById(R.id.shimmerFrameLayoutHome).getVisibility() == View.GONE);
        return c;
    }

    /** The permissions the home asks for, so that it starts no permission request. */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    static MainFragmentActivity start() {
        return start(new Intent(app(), MainFragmentActivity.class)).get();
    }

    /** Puts one line of product idbarang in the cart. */
    static void cart(String idbarang, String harga, String berat) {
        // Builds the JSON by concatenation with key idbarang + "v0" and qty 1. Arguments go in
        // unescaped, so they must not contain quotes.
        new com.obbedor.onlineshop.helper.Cart(app()).setCartJson("{\"" + idbarang + "v0\":{\"idbarang\":\"" + idbarang
                + "\",\"variasi_id\":\"0\",\"nama\":\"x\",\"harga\":\"" + harga + "\",\"qty\":\"1\",\"berat\":\""
                + berat + "\",\"gambar\":\"x\"}}");
    }

    static void assertGone(View root, int... ids) {
        // Each id must exist under root, or findViewById returns null and the check throws.
        for (int id : ids) assertEquals(View.GONE, root.findViewById(id).getVisibility());
    }

    static Intent nextAny() {
        // Returns null when nothing was started, and takes the intent out of the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started screen, which must be cls. */
    static Intent next(Class<?> cls) {
        Intent i = nextAny();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the Akun tab and returns its view. */
    static View akun(MainFragmentActivity a) {
        click(a, R.id.navigation_akun);
        // The click has already idled the looper, so the fragment tagged "akun" is attached and
        // has a view.
        return a.getSupportFragmentManager().findFragmentByTag("akun").getView();
    }

    static void click(android.app.Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after clicking, so posted work and fragment changes run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
