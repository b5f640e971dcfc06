/*
 * Drives the home screen of MainFragmentActivity under Robolectric and checks that store data,
 * menus, banners, the welcome page, the popup, the category and product grids, pull-to-refresh and
 * the chat and notification icons show and route as expected. Most tests call start(), tap a view,
 * and then check the intent that next() gives back for the screen the tap should open, by its
 * class and its extras. Requests run as AsyncTasks, and waitFor polls until a grid or text is
 * filled. Several tests swap the AsyncTask executor with ShadowPausedAsyncTask.overrideExecutor to
 * hold requests and release them in a chosen order. The private helpers pull and scrollToEnd reach
 * the refresh and scroll listeners by reflection, so a test can fire them without a touch gesture.
 */
package com.obbedor.onlineshop.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.daimajia.slider.library.SliderLayout;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.fragment.HomeFragment;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import static com.obbedor.onlineshop.TestSupport.texts;
import static com.obbedor.onlineshop.TestSupport.waitFor;
import static com.obbedor.onlineshop.home.Home.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment's jobs in MainFragmentActivity on the stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Base of the client API; memberAddressKeptInPengirimanPref appends a method name such as
     * member_get_data and posts to it directly.
     */
    private static final String URL = "https://os.shopbuilder.example/api/client_api_v2/";

    /**
     * Resource id that the button's current drawable was created from, read through its
     * Robolectric shadow, so tests can tell which icon is set without comparing bitmaps; the view
     * must be an ImageButton or the cast fails.
     */
    private static int icon(View v) {
        return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * The search field's text carries the store's name and the e-voucher row is visible, which
     * both hold only once the store data has been applied.
     */
    @Test
    public void storeDataShownAfterGetStore() {
        MainFragmentActivity a = start();
        assertEquals("Cari di Toko Baju", text(a, R.id.textViewSearch));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEVoucher).getVisibility());
    }

    @Test
    public void mainMenuEntriesAreRouted() {
        MainFragmentActivity a = start();
        // The wait is on the eighth entry because the menu is filled from the store's answer.
        waitFor(() -> a.findViewById(R.id.layoutMainMenuItem8).getVisibility() == View.VISIBLE);
        assertEquals("Ongkir", text(a, R.id.textViewMainMenuItem4));
        ViewGroup row1 = a.findViewById(R.id.layoutMainMenuRow1), row2 = a.findViewById(R.id.layoutMainMenuRow2);
        // opens is in the same order as the on-screen entries, so each index pairs one entry with
        // the class it must start.
        Class<?>[] opens = {AccountActivity.class, TentangActivity.class, PembayaranActivity.class, CekOngkirActivity.class,
                HubungiActivity.class, TestimoniActivity.class, KategoriActivity.class, KategoriActivity.class};
        Intent i = null;
        // Entries sit four to a row, so k < 4 picks row 1 and k % 4 picks the child: k = 5 clicks
        // the second child of row 2, which must open TestimoniActivity. Only the last intent, from
        // the eighth entry, has its category extras checked after the loop.
        for (int k = 0; k < 8; k++) {
            (k < 4 ? row1 : row2).getChildAt(k % 4).performClick();
            i = next(opens[k]);
        }
        assertEquals("3", i.getStringExtra("idkategori"));
        assertEquals("Produk", i.getStringExtra("nama"));
    }

    /**
     * A logged-in member sees the balance and voucher bar; the balance text is waited for because
     * it arrives from a later request than the store data.
     */
    @Test
    public void saldoAndVoucherBarOfMember() {
        loginBudi();
        MainFragmentActivity a = start();
        android.widget.TextView saldo = a.findViewById(R.id.buttonSaldo);
        waitFor(() -> saldo.getText().toString().startsWith("Rp "));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSaldoVoucher).getVisibility());
        assertTrue(text(a, R.id.buttonVoucher).matches("\\d+"));
        click(a, R.id.buttonSaldo);
        // Tapping the balance hands TopUpActivity the raw amount, and formatting that amount with
        // Rupiah must give back exactly the text shown on the button.
        assertEquals(saldo.getText().toString(), new Rupiah().toRupiah(next(TopUpActivity.class).getStringExtra("saldo")));
        click(a, R.id.buttonVoucher);
        next(VoucherActivity.class);
    }

    /**
     * Logged out, the bar is hidden and an e-voucher button leads to LoginActivity with to = 1.
     * After loginBudi, with no restart of the activity, the same buttons open EVoucherActivity, so
     * the login state is read at each click rather than at start. The kategori extra follows the
     * order of buttons: 1 for buttons[0] up to 4 for buttons[3].
     */
    @Test
    public void eVoucherButtonsAskLoginFirst() {
        MainFragmentActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.layoutSaldoVoucher).getVisibility());
        click(a, R.id.buttonListrik);
        assertEquals(1, next(LoginActivity.class).getIntExtra("to", 0));
        loginBudi();
        int[] buttons = {R.id.buttonPulsa, R.id.buttonData, R.id.buttonListrik, R.id.buttonLainnya};
        for (int k = 0; k < 4; k++) {
            click(a, buttons[k]);
            assertEquals(k + 1, next(EVoucherActivity.class).getIntExtra("kategori", 0));
        }
    }

    @Test
    public void bannersOpenTheirPromo() {
        MainFragmentActivity a = start();
        SliderLayout slider = a.findViewById(R.id.sliderBanner);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Slides are selected by zero-based position but carry a one-based bannerId: position 0
        // gives bannerId 1 and position 4 gives 5.
        for (int n = 1; n <= 5; n++) {
            slider.setCurrentPosition(n - 1);
            slider.getCurrentSlider().getView().performClick();
            assertEquals(n, next(PromoActivity.class).getIntExtra("bannerId", 0));
        }
    }

    /**
     * The welcome WebView loads this store's page, and its WebViewClient turns store links into
     * app screens: a product path opens BarangActivity with the id after 'p-', an 'in-' path opens
     * PromoActivity, a 'k-' path on the second store host opens KategoriActivity, and the store
     * root opens WebViewActivity.
     */
    @Test
    public void welcomePageAndItsLinks() {
        MainFragmentActivity a = start();
        WebView w = a.findViewById(R.id.webViewWelcome);
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(
                "https://os.shopbuilder.example/data/welcome/?idtoko=tokobaju&v=20240520080000"));
        WebViewClient c = shadowOf(w).getWebViewClient();
        assertTrue(c.shouldOverrideUrlLoading(w, "https://tokobaju.storesite.example/p-3-kaos"));
        assertEquals("3", next(BarangActivity.class).getStringExtra("idbarang"));
        c.shouldOverrideUrlLoading(w, "https://tokobaju.storesite.example/in-2");
        assertEquals(2, next(PromoActivity.class).getIntExtra("bannerId", 0));
        // the second store host, the store's root, and store paths that no screen reads
        c.shouldOverrideUrlLoading(w, "http://tokobaju.shoplink.example/k-2");
        assertEquals("2", next(KategoriActivity.class).getStringExtra("idkategori"));
        c.shouldOverrideUrlLoading(w, "https://tokobaju.storesite.example/");
        next(WebViewActivity.class);
        // These paths are consumed (true is returned) yet start nothing, including a product path
        // with no id after 'p-'.
        for (String path : new String[]{"/index", "/info-baru", "/cart", "/p-"}) {
            assertTrue(c.shouldOverrideUrlLoading(w, "https://tokobaju.storesite.example" + path));
            assertNull(path, nextAny());
        }
        // A link wrapped in a redirect with an encoded to parameter is unwrapped, and the started
        // intent carries the decoded target.
        c.shouldOverrideUrlLoading(w, "https://applinker.example/go?to=https%3A%2F%2Fwa.me%2F6281");
        assertEquals("https://wa.me/6281", nextAny().getDataString());
        shadowOf(a.getApplication()).checkActivities(true); // a scheme that no app handles
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so a
        // true return with nothing started shows the client copes with a scheme no app handles.
        assertTrue(c.shouldOverrideUrlLoading(w, "bbmi://D1A2B3C4"));
        assertNull(nextAny());
        shadowOf(a.getApplication()).checkActivities(false);
        // the menu's links, with the website not known yet
        pref().setWebsite("");
        // With the website pref emptied just before, openMainMenu still routes a product link by
        // its path, and an info path with no screen starts nothing.
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("beranda");
        home.openMainMenu("http://tokobaju.storesite.example/p-5");
        assertEquals("5", next(BarangActivity.class).getStringExtra("idbarang"));
        home.openMainMenu("https://tokobaju.shoplink.example/info-baru");
        assertNull(nextAny());
    }

    /**
     * The first start shows the popup and records its popup time in the prefs. After it is closed,
     * a second start shows no new dialog, because the latest dialog is still the closed one.
     */
    @Test
    public void popupOnceForEachPopupTime() {
        start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("2024-05-20 08:00:00", pref().getLastPopUp());
        d.findViewById(R.id.imageButtonClose).performClick();
        assertFalse(d.isShowing());
        start();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void categoryStripOpensCategory() {
        MainFragmentActivity a = start();
        GridView g = a.findViewById(R.id.gridViewKategori);
        waitFor(() -> g.getAdapter() != null);
        assertEquals(4, g.getAdapter().getCount());
        shadowOf(g).performItemClick(1);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The category screen is started for a result. The support library's fragment
        // startActivityForResult puts the fragment's index in the upper 16 bits of the request
        // code, so only the lower 16 bits are compared with 101.
        assertEquals(101, r.requestCode & 0xffff);
        assertEquals("2", r.intent.getStringExtra("idkategori"));
        assertEquals("Kemeja", r.intent.getStringExtra("nama"));
    }

    /**
     * Product id of item k in the grid's adapter; the adapter must hold BarangItem objects.
     */
    private static String id(GridView g, int k) {
        return ((BarangItem) g.getAdapter().getItem(k)).getIdbarang();
    }

    /**
     * The all-products grid is waited for until it holds 25 items, which takes more than one page,
     * while the featured grid holds 6. Position 22 of the full list is product 3, and its intent
     * carries the price as a string.
     */
    @Test
    public void productListsWithPaging() {
        MainFragmentActivity a = start();
        GridView pilihan = a.findViewById(R.id.gridViewFeaturedProduct);
        GridView terlaris = a.findViewById(R.id.gridViewBestSellerProduct);
        GridView semua = a.findViewById(R.id.gridViewAllProducts);
        waitFor(() -> pilihan.getAdapter() != null && terlaris.getAdapter() != null
                && semua.getAdapter() != null && semua.getAdapter().getCount() == 25);
        assertEquals(6, pilihan.getAdapter().getCount());
        assertEquals("13", id(pilihan, 0));
        assertEquals("24", id(terlaris, 0));
        assertEquals("25", id(semua, 0));
        shadowOf(semua).performItemClick(22);
        Intent i = next(BarangActivity.class);
        assertEquals("3", i.getStringExtra("idbarang"));
        assertEquals("85000", i.getStringExtra("harga"));
    }

    /**
     * Refresh clears the all-products adapter at once, so it is null right after pull, and then
     * reloads the same 25 items and refills the category strip.
     */
    @Test
    public void pullToRefreshReloadsLists() throws Exception {
        MainFragmentActivity a = start();
        GridView semua = a.findViewById(R.id.gridViewAllProducts);
        waitFor(() -> semua.getAdapter() != null && semua.getAdapter().getCount() == 25);
        pull(a);
        assertNull(semua.getAdapter());
        waitFor(() -> semua.getAdapter() != null && semua.getAdapter().getCount() == 25
                && ((GridView) a.findViewById(R.id.gridViewKategori)).getAdapter() != null);
        assertEquals("25", id(semua, 0));
    }

    @Test
    public void pullBeforeTheStoreAnswers() throws Exception {
        ArrayList<Runnable> held = new ArrayList<>();
        // Every AsyncTask is held from here, so the store request has not returned when the
        // refresh fires.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // get_store has not answered yet
        grant();
        MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        pull(a);
        // The executor is restored before the held tasks run, so the requests that they start run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The serial executor runs the held tasks one after another in the order they were queued,
        // and the grid must still reach 25 items.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        GridView semua = a.findViewById(R.id.gridViewAllProducts);
        waitFor(() -> semua.getAdapter() != null && semua.getAdapter().getCount() == 25);
    }

    @Test
    public void categoriesAnsweringWhileAPageLoadsRepeatNoPage() throws Exception {
        MainFragmentActivity a = start();
        GridView semua = a.findViewById(R.id.gridViewAllProducts);
        waitFor(() -> semua.getAdapter() != null && semua.getAdapter().getCount() == 25);
        ArrayDeque<Runnable> held = new ArrayDeque<>();
        // From here each request is held, so that the loop below can answer them one at a time.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // requests answer in turn, the grid's end on screen after each
        pull(a);
        // After each answer the main looper is idled so the result is applied, and then the grid's
        // end is reported on screen, which may queue the next page into held. The ArrayDeque keeps
        // requests first in, first out, and the loop ends only when none is left. The count of 25
        // shows that no page was added twice.
        while (!held.isEmpty()) {
            held.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
            scrollToEnd(semua);
        }
        assertEquals(25, semua.getAdapter().getCount());
    }

    @Test
    public void pullWhileAPullLoadsListsEachItemOnce() throws Exception {
        MainFragmentActivity a = start();
        int[] ids = {R.id.gridViewAllProducts, R.id.gridViewKategori, R.id.gridViewFeaturedProduct, R.id.gridViewBestSellerProduct};
        waitFor(() -> ((GridView) a.findViewById(ids[0])).getAdapter().getCount() == 25);
        String[] shown = new String[ids.length];
        // The text of all four grids is recorded before the two refreshes, so that the texts at
        // the end can be compared with it.
        for (int k = 0; k < ids.length; k++) shown[k] = texts(a.findViewById(ids[k]));
        ArrayList<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the first pull's requests answer after the second pull
        pull(a);
        pull(a);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Both refreshes' requests run on the test thread in queue order; later pages use the
        // restored executor. Each grid must end with the same text as before, with no item shown
        // twice.
        held.forEach(Runnable::run);
        waitFor(() -> ((GridView) a.findViewById(ids[0])).getAdapter().getCount() == 25); // pages 2 and 3 follow page 1
        for (int k = 0; k < ids.length; k++) assertEquals(shown[k], texts(a.findViewById(ids[k])));
    }

    /** What the grid tells its listener when its last item is on screen. */
    private static void scrollToEnd(GridView g) throws Exception {
        // Reads the grid's private scroll listener by reflection and calls onScroll with first = 0
        // and visible = total = item count, the report the grid gives with its last item on
        // screen. With 25 items that is onScroll(g, 0, 25, 25); with no adapter the count is 0.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        int n = g.getAdapter() == null ? 0 : g.getAdapter().getCount();
        ((AbsListView.OnScrollListener) f.get(g)).onScroll(g, 0, n, n);
    }

    private static void pull(MainFragmentActivity a) throws Exception {
        // Fires the SwipeRefreshLayout's private refresh listener by reflection, the call a
        // pull-down gesture ends in, without any touch events.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipeRefreshLayoutHome))).onRefresh();
    }

    @Test
    public void freeStoreShowsInfoButtonAndBranding() {
        MainFragmentActivity a = start();
        ViewGroup bg = a.findViewById(R.id.layoutBackground);
        // The home background gains a branding view as its last child once the store's answer
        // arrives, so the wait is for more than two children.
        waitFor(() -> bg.getChildCount() > 2);
        assertEquals("Dibuat dengan Shop Builder\n", texts(bg.getChildAt(bg.getChildCount() - 1)));
        assertTrue(pref().getInfo());
        click(a, R.id.imageButtonInfo);
        next(InfoActivity.class);
        ((ViewGroup) bg.getChildAt(bg.getChildCount() - 1)).getChildAt(0).performClick();
        Intent v = nextAny();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("https://os.shopbuilder.example", v.getDataString());
    }

    @Test
    public void memberAddressKeptInPengirimanPref() throws Exception {
        loginBudi();
        start();
        PengirimanPref p = new PengirimanPref(app());
        // After login the home stores the member's shipping data in PengirimanPref; the wait is on
        // the name being set.
        waitFor(() -> p.getNama() != null);
        HashMap<String, String> q = new HashMap<>();  // the stand-in's own answer: other tests' orders move it
        q.put("username", "tokobaju");
        q.put("email", "budi@example.com");
        q.put("kode", "a1b2c3d4e5f6");
        JSONObject m = new JSONParser().makeHttpRequest(URL + "member_get_data", "POST", q);
        assertEquals(m.getString("pengiriman_alamat"), p.getAlamat());
        // The subdistrict is stored as a number, so it is compared as text with the
        // member_get_data answer.
        assertEquals(m.getString("pengiriman_subdistrict"), String.valueOf(p.getKecamatan()));
    }

    /**
     * The icons follow NotificationPref: chat on and notification off at start. After both prefs
     * are flipped, a pause and resume must swap both icons, so they are refreshed on resume and
     * not only on create. Logged out, the chat button leads to LoginActivity with to = 1.
     */
    @Test
    public void chatAndNotificationIconsFollowPrefs() {
        NotificationPref n = new NotificationPref(app());
        n.setPrefChat(true);
        ActivityController<MainFragmentActivity> c = start(new Intent(app(), MainFragmentActivity.class));
        View chat = c.get().findViewById(R.id.imageButtonChat), notif = c.get().findViewById(R.id.imageButtonPemberitahuan);
        assertEquals(R.drawable.ic_chat_on, icon(chat));
        assertEquals(R.drawable.ic_notification_off, icon(notif));
        n.setPrefChat(false);
        n.setPrefNotification(true);
        c.pause().resume();
        assertEquals(R.drawable.ic_chat_off, icon(chat));
        assertEquals(R.drawable.ic_notification_on, icon(notif));
        chat.performClick();
        assertEquals(1, next(LoginActivity.class).getIntExtra("to", 0));
        notif.performClick();
        next(PemberitahuanActivity.class);
    }
}
