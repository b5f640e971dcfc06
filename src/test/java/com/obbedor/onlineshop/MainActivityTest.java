package com.obbedor.onlineshop;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

import com.daimajia.slider.library.SliderLayout;
import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.model.BarangItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String CART = "{\"3v0\":{\"idbarang\":\"3\",\"variasi_id\":\"0\",\"nama\":\"Kaos Sablon Kota Kembang\","
            + "\"harga\":\"85000\",\"qty\":\"1\",\"berat\":\"250\",\"gambar\":\"https://os.shopbuilder.example/gambar/b.png\"}}";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void login() {
        new DataPref(app()).setMember("budi@example.com", "Budi Santoso", "a1b2c3d4e5f6", "081234567890", true);
    }

    /** MainActivity as the launcher starts it, once the store and the first products arrived. */
    static MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ((GridView) a.findViewById(R.id.gridViewAllProducts)).getAdapter() != null);
        shadowOf(app()).clearNextStartedActivities();
        return a;
    }

    /** The next started intent, which must open c. */
    static Intent next(Class<?> c) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, next(c)).setup().get();
    }

    static void drawer(MainActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(id, 0);
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static BarangItem item(AdapterView<?> grid, int position) {
        return (BarangItem) grid.getAdapter().getItem(position);
    }

    static int count(AdapterView<?> list) {
        return list.getAdapter().getCount();
    }

    /** What a pull does. */
    static void pull(View swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsStoreCategoriesStripsAndAllPages() {
        MainActivity a = home();
        assertEquals("Toko Baju", a.getSupportActionBar().getTitle().toString());
        assertEquals(4, count(a.findViewById(R.id.gridViewKategori)));
        assertEquals(4, count(a.findViewById(R.id.listViewKategori)));
        GridView featured = a.findViewById(R.id.gridViewFeaturedProduct), best = a.findViewById(R.id.gridViewBestSellerProduct);
        TestSupport.waitFor(() -> featured.getAdapter() != null && best.getAdapter() != null);
        assertEquals(6, count(featured)); // category 2
        assertEquals("13", item(featured, 0).getIdbarang());
        assertEquals(10, count(best));
        // page 1 newest first; the expanded grid's end is on screen, so pages 2 and 3 follow
        GridView all = a.findViewById(R.id.gridViewAllProducts);
        assertEquals("25", item(all, 0).getIdbarang());
        TestSupport.waitFor(() -> count(all) == 25);
        assertEquals("15", item(all, 10).getIdbarang());
        assertEquals("1", item(all, 24).getIdbarang());
    }

    @Test
    public void homeTapsOpenTheirScreens() {
        MainActivity a = home();
        a.findViewById(R.id.textViewSearch).performClick();
        assertEquals(101, shadowOf(a).getNextStartedActivityForResult().requestCode);
        click(a.findViewById(R.id.gridViewKategori), 2);
        Intent i = next(KategoriActivity.class);
        assertEquals("3", i.getStringExtra("idkategori"));
        assertEquals("Celana", i.getStringExtra("nama"));
        click(a.findViewById(R.id.listViewKategori), 1);
        next(KategoriActivity.class);
        GridView featured = a.findViewById(R.id.gridViewFeaturedProduct);
        TestSupport.waitFor(() -> featured.getAdapter() != null);
        click(featured, 0);
        assertEquals("Kemeja Koko Hijau", next(BarangActivity.class).getStringExtra("nama"));
        click(a.findViewById(R.id.gridViewAllProducts), 2);
        i = next(BarangActivity.class);
        assertEquals("23", i.getStringExtra("idbarang"));
        assertEquals("49000", i.getStringExtra("harga"));

        SliderLayout slider = a.findViewById(R.id.sliderBanner);
        assertEquals(View.VISIBLE, slider.getVisibility());
        for (int n = 0; n < 3; n++) {
            slider.setCurrentPosition(n, false);
            slider.getCurrentSlider().getView().performClick();
            assertEquals(n + 1, next(PromoActivity.class).getIntExtra("bannerId", 0));
        }
        Toolbar bar = a.findViewById(R.id.toolbar); // check_premium: not premium
        TestSupport.waitFor(() -> bar.getMenu().findItem(R.id.action_info).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_info);
        next(InfoActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity a = home();
        drawer(a, R.id.action_login);
        assertEquals(1, next(LoginActivity.class).getIntExtra("to", 0));
        int[] ids = {R.id.action_favorit, R.id.action_pengiriman, R.id.action_pembayaran, R.id.action_notifikasi,
                R.id.action_tentang, R.id.action_testimoni, R.id.action_hubungi};
        Class<?>[] screens = {FavoritActivity.class, CekOngkirActivity.class, PembayaranActivity.class,
                PemberitahuanActivity.class, TentangActivity.class, TestimoniActivity.class, HubungiActivity.class};
        items(a, ids, screens);
        assertFalse(((NavigationView) a.findViewById(R.id.navigationView)).getMenu().findItem(R.id.action_akun).isVisible());

        login();
        a = home();
        assertFalse(((NavigationView) a.findViewById(R.id.navigationView)).getMenu().findItem(R.id.action_login).isVisible());
        items(a, new int[]{R.id.action_akun, R.id.action_pesanan, R.id.action_chat, R.id.action_konfirmasi},
                new Class<?>[]{AccountActivity.class, PesananActivity.class, ChatActivity.class, KonfirmasiActivity.class});
    }

    static void items(MainActivity a, int[] ids, Class<?>[] screens) {
        for (int k = 0; k < ids.length; k++) {
            drawer(a, ids[k]);
            next(screens[k]);
        }
    }

    @Test
    public void cartItemToastsWhileEmptyAndOpensTheCart() {
        MainActivity a = home();
        shadowOf(a).clickMenuItem(R.id.action_cart);
        assertEquals("Keranjang belanja kosong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        new Cart(a).setCartJson(CART);
        shadowOf(a).clickMenuItem(R.id.action_cart);
        next(KeranjangActivity.class);
    }

    @Test
    public void withoutConnectionOnlyTheDialogShows() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Tidak ada koneksi internet.", message());
        assertNull(new DataPref(a).getUsername()); // read only just before the requests
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateItemOffersNewerVersionElseToastsTheMessage() {
        MainActivity a = home();
        drawer(a, R.id.action_upgrade);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(message().startsWith("Versi baru aplikasi"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
        new DataPref(a).setUsername("tokolain"); // unknown to the stand-in: success 0
        drawer(a, R.id.action_upgrade);
        TestSupport.waitFor(() -> "Toko tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void productDeepLinkOpensTheProduct() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tokobaju.storefront.example/p-3-kaos"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("3", next(BarangActivity.class).getStringExtra("idbarang"));
        assertTrue(a.isFinishing());
    }
}
