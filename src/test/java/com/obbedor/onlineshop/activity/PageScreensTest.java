/*
 * Robolectric tests for WebViewActivity and its subclasses. The tests check which subclass the
 * drawer, the options menu, the account fragment, the home chat button and the e-voucher buttons
 * start, the page URL under DATA each one loads, and its title. They also check how links tapped
 * on these pages are routed. open() drains any intents already started, runs the tap, checks the
 * class of the new intent and builds that activity from it. The @Before method logs a member in,
 * and the member's email, code and name appear URL-encoded in every member page URL as BUDI.
 */
package com.obbedor.onlineshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbedor.onlineshop.MainActivity;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.TestSupport;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.fragment.AccountFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;


import android.support.design.widget.NavigationView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's page screens (WebViewActivity and its subclasses) and the stand-in's page forms. */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {
    static final String DATA = "https://os.shopbuilder.example/data/";
    /**
     * This suffix matches the member set in login(), with '@' written as %40 and the space as %20.
     */
    static final String BUDI = "&email=budi%40example.com&kode=a1b2c3d4e5f6&nama=Budi%20Santoso";

    /**
     * The shadow application is assigned anew before each test.
     */
    ShadowApplication app;

    @Before
    public void login() {
        app = shadowOf(RuntimeEnvironment.getApplication());
        new DataPref(RuntimeEnvironment.getApplication())
                .setMember("budi@example.com", "Budi Santoso", "a1b2c3d4e5f6", "081234567890", true);
    }

    /** Runs the tap and builds the screen it started; earlier started screens are dropped first. */
    @SuppressWarnings("unchecked")
    WebViewActivity open(Runnable tap, Class<? extends WebViewActivity> expected) {
        while (app.getNextStartedActivity() != null) ;
        // Draining first means the next read returns the tap's intent, not a leftover one; if the
        // tap starts nothing, the read gives null and the class check throws.
        tap.run();
        Intent i = app.getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return (WebViewActivity) Robolectric.buildActivity(expected, i).setup().get();
    }

    static String loaded(Activity a) {
        // All these screens share the id R.id.webView.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static String title(AppCompatActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void drawerMenuAndAccountOpenTheirPagesForStoreAndMember() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        // Each row holds the menu id, the expected screen, the path and query under DATA, and the
        // title. Only the testimonial page omits the member's parameters.
        Object[][] drawer = {
                {R.id.action_testimoni, TestimoniActivity.class, "testimoni/?idtoko=tokobaju", "Testimoni"},
                {R.id.action_konfirmasi, KonfirmasiActivity.class, "konfirmasi/?idtoko=tokobaju" + BUDI, "Konfirmasi Pembayaran"},
                {R.id.action_chat, ChatActivity.class, "chat/?idtoko=tokobaju" + BUDI, "Chat"},
                {R.id.action_pesanan, PesananActivity.class, "pesanan/?idtoko=tokobaju" + BUDI, "Pesanan Saya"}};
        for (final Object[] d : drawer) {
            // performIdentifierAction runs the menu item as if it were tapped.
            WebViewActivity a = open(() -> nav.getMenu().performIdentifierAction((Integer) d[0], 0), (Class<? extends WebViewActivity>) d[1]);
            assertEquals(DATA + d[2], loaded(a));
            assertEquals(d[3], title(a));
        }
        // The info page comes from the options menu, not the drawer, and carries only the store
        // id.
        WebViewActivity info = open(() -> shadowOf(main).clickMenuItem(R.id.action_info), InfoActivity.class);
        assertEquals(DATA + "info/?idtoko=tokobaju", loaded(info));

        // AccountFragment in a bare host, with the balance it got from member_get_data
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final AccountFragment account = new AccountFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, account).commitNow();
        final TextView saldo = (TextView) account.getView().findViewById(R.id.textViewSaldo);
        // The balance arrives asynchronously; the wait ends once the text starts with "Rp".
        TestSupport.waitFor(() -> saldo.getText().toString().startsWith("Rp"));
        // Every non-digit is stripped, so a text such as "Rp 150.000" gives "150000", which must
        // appear as the saldo parameter.
        String rp = saldo.getText().toString().replaceAll("\\D", "");
        WebViewActivity topUp = open(() -> account.getView().findViewById(R.id.buttonAccountTambahSaldo).performClick(),
                TopUpActivity.class);
        assertEquals(DATA + "topup/?idtoko=tokobaju" + BUDI + "&saldo=" + rp, loaded(topUp));
        WebViewActivity riwayat = open(() -> account.getView().findViewById(R.id.buttonAccountRiwayatSaldo).performClick(),
                HistorySaldoActivity.class);
        assertEquals(DATA + "saldo/?idtoko=tokobaju" + BUDI, loaded(riwayat));
        assertEquals("Riwayat Saldo", title(riwayat));
    }

    @Test
    public void chatFromHomeClearsTheUnreadChatFlag() {
        NotificationPref pref = new NotificationPref(RuntimeEnvironment.getApplication());
        pref.setPrefChat(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(() -> main.findViewById(R.id.imageButtonChat).performClick(), ChatActivity.class);
        // Opening chat from the home button sets the unread-chat flag back to false.
        assertFalse(pref.getPrefChat());
    }

    @Test
    public void eVoucherButtonsGiveTitleAndPageOfTheirKategori() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.buttonPulsa, R.id.buttonData, R.id.buttonListrik, R.id.buttonLainnya};
        String[] titles = {"Pulsa", "Data", "Listrik", "Lainnya"};
        for (int k = 0; k < 4; k++) {
            final int id = buttons[k];
            WebViewActivity a = open(() -> main.findViewById(id).performClick(), EVoucherActivity.class);
            assertEquals(titles[k], title(a));
            // Button k gives kategori k+1, so buttonPulsa gives 1 and buttonLainnya gives 4.
            assertEquals(DATA + "evoucher/?idtoko=tokobaju" + BUDI + "&kategori=" + (k + 1), loaded(a));
        }
    }

    @Test
    public void linksOnPagesRouteAsInTheOtherWebScreens() {
        DataPref pref = new DataPref(RuntimeEnvironment.getApplication());
        // These store values are set here; the store name becomes the title of the other-web
        // screen.
        pref.setUsername("tokobaju");
        pref.setColor("#1565C0");
        pref.setNamaToko("Toko Baju");
        pref.setWebsite("www.tokobaju.example");
        final WebViewActivity page = Robolectric.buildActivity(PesananActivity.class).setup().get();
        final WebView web = (WebView) page.findViewById(R.id.webView);
        String[][] links = {
                {"https://tokobaju.storesite.example/p-3", BarangActivity.class.getName()},
                {"http://tokobaju.storesite.example/k-2", KategoriActivity.class.getName()},
                {"https://elsewhere.example/promo", WebViewActivity.class.getName()},
                {"https://golink.example/go?to=https://wa.example/62812", Intent.ACTION_VIEW},
                {"tel:0812345", Intent.ACTION_VIEW}};
        Intent[] out = new Intent[links.length];
        for (int n = 0; n < links.length; n++) {
            while (app.getNextStartedActivity() != null) ;
            // Returning true means the WebView does not load the link itself; the screen starts
            // something else instead.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links[n][0]));
            out[n] = app.getNextStartedActivity();
            // Named screens are matched by component and ACTION_VIEW intents by their action,
            // since those have no component.
            assertEquals(links[n][1], out[n].getComponent() != null ? out[n].getComponent().getClassName() : out[n].getAction());
        }
        assertEquals("3", out[0].getStringExtra("idbarang"));
        assertEquals("2", out[1].getStringExtra("idkategori"));
        assertEquals("Produk", out[1].getStringExtra("nama"));
        // The go?to= link is unwrapped to its target before it is viewed.
        assertEquals("https://wa.example/62812", out[3].getDataString());
        assertEquals("tel:0812345", out[4].getDataString());
        // the other web page opens in a WebViewActivity of its own, titled with the store's name
        WebViewActivity other = (WebViewActivity) Robolectric.buildActivity(WebViewActivity.class, out[2]).setup().get();
        assertEquals("https://elsewhere.example/promo", loaded(other));
        assertEquals("Toko Baju", title(other));
    }
}
