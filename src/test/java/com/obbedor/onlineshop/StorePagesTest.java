/*
 * Robolectric tests for the store's web page screens and for how their WebViewClients route tapped
 * links. url() reads the last URL a screen's WebView was asked to load, and page() fetches that
 * URL over HTTP to check what is served. tap() and nothing() call shouldOverrideUrlLoading
 * directly and then look at the next activity the application started. One test covers the pages
 * opened from the drawer and a banner, one the notice screen without network, one the link routing
 * of each screen, and one the contact buttons. The tests share MainActivityTest's helpers and the
 * DataPref and NotificationPref values they set.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.app.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.obbedor.onlineshop.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    static String url(Activity a, int webView) {
        // getLastLoadedUrl returns what loadUrl last received, so the screen must have loaded a
        // page before page() can fetch it.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /** The loaded page as the stand-in serves it (spaces escaped as a WebView does). */
    static String page(Activity a, int webView) throws Exception {
        // java.net.URL does not escape spaces itself, so they are turned into %20 first.
        try (InputStream in = new URL(url(a, webView).replace(" ", "%20")).openStream()) {
            // The "\\A" delimiter makes the whole stream one token; an empty body would make
            // next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void pagesLoadForTheStoreAndTheMember() throws Exception {
        login();
        // The notice flag is set first so the test can show that reading the notice page clears
        // it.
        new NotificationPref(app()).setPrefNotification(true);
        MainActivity a = home();
        assertTrue(page(a, R.id.webViewWelcome).contains("selamat datang di Toko Baju"));
        int[] items = {R.id.action_tentang, R.id.action_pembayaran, R.id.action_hubungi, R.id.action_notifikasi};
        Class<?>[] screens = {TentangActivity.class, PembayaranActivity.class, HubungiActivity.class, PemberitahuanActivity.class};
        int[] views = {R.id.webViewTentang, R.id.webViewPembayaran, R.id.webViewHubungi, R.id.webViewPemberitahuan};
        String[] shown = {"sejak 2015 dari Bandung", "Bank BCA", "WhatsApp 6281234567000", "<title>Pemberitahuan"};
        Activity notice = null;
        // The four arrays are parallel: menu item, screen class, WebView id and expected page text
        // share index k. Each URL must carry the store id and the member's name.
        for (int k = 0; k < items.length; k++) {
            drawer(a, items[k]);
            Activity s = open(screens[k].asSubclass(Activity.class));
            assertTrue(url(s, views[k]), url(s, views[k]).contains("?idtoko=tokobaju&nama=Budi"));
            assertTrue(page(s, views[k]).contains(shown[k]));
            // Because the notice screen is last in the arrays, notice ends up holding that screen
            // for the checks below.
            notice = s;
        }
        final TextView latest = notice.findViewById(R.id.textViewPemberitahuan);
        // The notice text view is filled asynchronously with the newest notice, title line first;
        // reading it sets the notification flag back to false.
        TestSupport.waitFor(() -> latest.getText().toString().startsWith("Promo Mei\nDiskon 10%"));
        assertFalse(new NotificationPref(app()).getPrefNotification()); // read

        SliderLayout slider = a.findViewById(R.id.sliderBanner);
        // Position 1 is selected without animation; here it leads to a promo URL with banner=2.
        slider.setCurrentPosition(1, false);
        slider.getCurrentSlider().getView().performClick();
        PromoActivity p = open(PromoActivity.class);
        assertTrue(url(p, R.id.webViewPromo).contains("&banner=2&nama=Budi"));
        assertTrue(page(p, R.id.webViewPromo).contains("Kemeja flanel baru"));
    }

    @Test
    public void noticeWithoutNetworkEndsWithAMessage() {
        home();
        // offline() swaps the process-wide ProxySelector so every request fails, and restores it
        // afterwards.
        VoucherRegisterTest.offline(() -> {
            Robolectric.buildActivity(PemberitahuanActivity.class).setup();
            TestSupport.waitFor(() -> "Tidak dapat terhubung ke server. Coba lagi nanti.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** Taps url in the page; returns what was started (opening c, unless null). */
    static Intent tap(WebView w, String url, Class<?> c) {
        // The link must be reported as handled. The url is the assertion message, and a null c
        // means an ACTION_VIEW intent is expected instead of a named screen.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(url, c == null ? Intent.ACTION_VIEW : c.getName(), c == null ? i.getAction() : i.getComponent().getClassName());
        return i;
    }

    /** Taps url in the page; it is handled, and opens nothing. */
    static void nothing(WebView w, String url) {
        assertTrue(url, shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        // Handled but nothing started: the link is swallowed.
        assertNull(url, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void tappedLinksRouteAsEachScreenSays() {
        MainActivity a = home();
        DataPref pref = new DataPref(app());
        // The saved website is kept so it can be restored after it is blanked further down.
        String website = pref.getWebsite();
        Class<?>[] screens = {TentangActivity.class, PembayaranActivity.class, HubungiActivity.class,
                PemberitahuanActivity.class, PromoActivity.class};
        int[] views = {R.id.webViewTentang, R.id.webViewPembayaran, R.id.webViewHubungi, R.id.webViewPemberitahuan,
                R.id.webViewPromo};
        // The host arrays are parallel to screens: each screen is tried with its own store host,
        // second store host and redirect host.
        String[] hosts = {"storesite", "storefront", "shopsite", "shopsite", "storesite"};
        String[] seconds = {"shopsite", "shopmirror", "olshop", "shophost", "shoplink"};
        String[] redirects = {"golink", "redirect", "appgo", "redirect", "golink"};
        String[] named = {"/tentang", "/pembayaran", "/pengiriman", "/testimoni", "/hubungi", "/scan", "/akun"};
        Class<?>[] namedScreens = {TentangActivity.class, PembayaranActivity.class, CekOngkirActivity.class,
                TestimoniActivity.class, HubungiActivity.class, QRScannerActivity.class, AccountActivity.class};
        for (int k = 0; k < screens.length; k++) {
            WebView w = Robolectric.buildActivity(screens[k].asSubclass(Activity.class)).setup().get().findViewById(views[k]);
            String store = "https://tokobaju." + hosts[k] + ".example", site = "http://www.tokobaju.example";
            // A /p- path carrying a number opens BarangActivity with that number as idbarang; a
            // /k- path opens KategoriActivity with idkategori and the name "Produk"; /info- gives
            // an int bannerId; /cari passes the decoded query and sets the boolean "data".
            assertEquals("3", tap(w, store + "/p-3-kaos", BarangActivity.class).getStringExtra("idbarang"));
            Intent i = tap(w, site + "/k-2-kemeja", KategoriActivity.class);
            assertEquals("2", i.getStringExtra("idkategori"));
            assertEquals("Produk", i.getStringExtra("nama"));
            assertEquals(2, tap(w, store + "/info-2", PromoActivity.class).getIntExtra("bannerId", 0));
            i = tap(w, store + "/cari?q=kaos+polos", CariActivity.class);
            assertEquals("kaos polos", i.getStringExtra("q"));
            assertTrue(i.getBooleanExtra("data", false));
            // The named paths map one to one, by index, onto namedScreens on the site host.
            for (int n = 0; n < named.length; n++) tap(w, site + named[n], namedScreens[n]);
            assertEquals(store + "/blog", tap(w, store + "/blog", WebViewActivity.class).getStringExtra("url"));
            // A redirect host's go?to= link opens its target with ACTION_VIEW rather than the
            // redirect itself.
            String to = "https://" + redirects[k] + ".example/go?to=https://wa.me/6281";
            assertEquals("https://wa.me/6281", tap(w, to, null).getDataString());
            String other = "https://berita.example/a?b=1";
            // A page on an unknown host opens in WebViewActivity, with the full link as "url".
            assertEquals(other, tap(w, other, WebViewActivity.class).getStringExtra("url"));
            assertEquals("tel:0812", tap(w, "tel:0812", null).getDataString());
            // The target is also found when it is percent-encoded.
            assertEquals("https://wa.me/6281", tap(w, to.replace("://wa.me/", "%3A%2F%2Fwa.me%2F"), null).getDataString());
            // the second store host, the store's root, and store paths that no screen reads
            assertEquals("4", tap(w, "http://tokobaju." + seconds[k] + ".example/p-4", BarangActivity.class).getStringExtra("idbarang"));
            assertEquals(store + "/", tap(w, store + "/", WebViewActivity.class).getStringExtra("url"));
            // Store paths no screen reads, including /info- and /p- without an id, are swallowed.
            for (String path : new String[]{"/index", "/info-baru", "/cart", "/p-"}) nothing(w, store + path);
            // With the website blanked, a product link on the store host still routes to
            // BarangActivity.
            pref.setWebsite("");
            assertEquals("5", tap(w, "http://tokobaju." + hosts[k] + ".example/p-5", BarangActivity.class).getStringExtra("idbarang"));
            pref.setWebsite(website);
            // With checkActivities on, starting an intent that nothing resolves throws
            // ActivityNotFoundException. The screen must catch it, report the link as handled and
            // start nothing, both for a direct link and for one behind a redirect.
            shadowOf(app()).checkActivities(true); // a scheme that no app handles
            nothing(w, "bbmi://D1A2B3C4");
            nothing(w, to.replace("https://wa.me/6281", "bbmi://D1A2B3C4"));
            shadowOf(app()).checkActivities(false);
        }
        shadowOf(app()).checkActivities(true);
        // The home screen's welcome WebView handles such a link the same way.
        nothing(a.findViewById(R.id.webViewWelcome), "bbmi://D1A2B3C4");
    }

    @Test
    public void contactButtonsCopyOrOpenTheirApp() {
        MainActivity a = home();
        drawer(a, R.id.action_hubungi);
        HubungiActivity h = open(HubungiActivity.class);
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // With no activity able to take the intent, the button still copies the value and shows
        // its toast.
        shadowOf(app()).checkActivities(true); // no BBM app: the PIN is still copied
        h.findViewById(R.id.buttonBBM).performClick();
        assertEquals("D1A2B3C4", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("PIN BBM telah disalin.", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).checkActivities(false);
        h.findViewById(R.id.buttonLINE).performClick();
        assertEquals("tokobaju", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID LINE telah disalin.", ShadowToast.getTextOfLatestToast());
        // Earlier intents are cleared so the next read returns the SMS intent.
        shadowOf(app()).clearNextStartedActivities();
        h.findViewById(R.id.buttonSMS).performClick();
        assertEquals("sms:081234567000", shadowOf(app()).getNextStartedActivity().getDataString());
        h.findViewById(R.id.buttonWA).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=6281234567000", shadowOf(app()).getNextStartedActivity().getDataString());

        // An empty value hides buttonBBM on a contact screen opened afterwards.
        new DataPref(a).setBbm(""); // only the contacts the store has
        drawer(a, R.id.action_hubungi);
        assertEquals(View.GONE, open(HubungiActivity.class).findViewById(R.id.buttonBBM).getVisibility());
    }
}
