/*
 * Builds MainActivity through its full lifecycle under Robolectric, waits until the all-products
 * grid has an adapter, then prints the action bar title and every visible text under the decor
 * view, using TestSupport.texts; it asserts nothing.
 */
package com.obbedor.onlineshop;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Not a test: starts the launcher activity and prints what its screen shows (build/start-app.sh). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ((GridView) activity.findViewById(R.id.gridViewAllProducts)).getAdapter() != null);
        System.out.println("=== " + activity.getSupportActionBar().getTitle() + " ===");
        System.out.println(TestSupport.texts(activity.getWindow().getDecorView()));
    }
}
