/*
 * Robolectric tests that drive the category grid, the favourites list and the QR scanner screen
 * through their views, then check the intents each screen starts, their extras, the grid contents
 * and the toasts shown. Screens are opened through static helpers imported from
 * BarangActivityTest. Two local helpers, kategori and scan, each build an activity and bring it to
 * a known state before the checks. ShadowToast's latest-toast record is read across several steps,
 * so the scanner test resets it before checking that nothing was shown.
 */
package com.obbedor.onlineshop.products;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.obbedor.onlineshop.MainActivity;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.TestSupport;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.FavoritActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.model.BarangItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.obbedor.onlineshop.products.BarangActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KategoriFavoritQrTest {

    /**
     * Builds KategoriActivity from the given intent and hands TestSupport.waitFor a condition: the
     * product grid has an adapter and exactly count items. Callers pass the count they expect, for
     * example 7 for the first category or 10 for the first page of all products.
     */
    static KategoriActivity kategori(Intent i, int count) {
        KategoriActivity k = Robolectric.buildActivity(KategoriActivity.class, i).setup().get();
        GridView g = k.findViewById(R.id.gridViewBarang);
        TestSupport.waitFor(() -> g.getAdapter() != null && g.getCount() == count);
        return k;
    }

    @Test
    public void categoryAndAllProductsPagedAndTheCartChangePassedBack() {
        MainActivity main = home(R.id.gridViewKategori);
        GridView kategori = main.findViewById(R.id.gridViewKategori);
        kategori.performItemClick(kategori.getAdapter().getView(0, null, kategori), 0, 0);
        Intent i = started(main, KategoriActivity.class);
        // The first category on the home grid is expected to hold 7 products under the title
        // "Kaos".
        KategoriActivity k = kategori(i, 7);
        assertEquals("Kaos", k.getSupportActionBar().getTitle().toString());
        GridView g = k.findViewById(R.id.gridViewBarang);
        // Items come newest first, so position 0 holds id "7" and position 6 holds id "1" (7 - p).
        for (int p = 0; p < 7; p++) assertEquals(String.valueOf(7 - p), ((BarangItem) g.getItemAtPosition(p)).getIdbarang());

        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        // Tapping a product starts it for a result under request code 101, with the name and price
        // passed as string extras.
        ShadowActivity.IntentForResult barang = shadowOf(k).getNextStartedActivityForResult();
        assertEquals(101, barang.requestCode);
        assertEquals("Kaos Polo Navy", barang.intent.getStringExtra("nama"));
        assertEquals("110000", barang.intent.getStringExtra("harga"));
        // Returning RESULT_OK for that request must make KategoriActivity set RESULT_OK itself,
        // which is how a cart change travels back toward the home screen.
        shadowOf(k).receiveResult(barang.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());

        // "Semua Produk": 25 products, a page of 10 at a time as the end of the grid shows
        main.findViewById(R.id.buttonAllProducts).performClick();
        Intent all = started(main, KategoriActivity.class);
        // The all-products button reuses KategoriActivity with idkategori "0".
        assertEquals("0", all.getStringExtra("idkategori"));
        KategoriActivity a = kategori(all, 10);
        GridView ga = a.findViewById(R.id.gridViewBarang);
        assertEquals("25", ((BarangItem) ga.getItemAtPosition(0)).getIdbarang());
        // Selecting the last row should load one more page each time: 10 becomes 20, then 20
        // becomes 25 because only 25 exist. With newest first, position 24 ends as id "1".
        for (int n : new int[]{20, 25}) {
            ga.setSelection(ga.getCount() - 1);
            TestSupport.waitFor(() -> ga.getCount() == n);
        }
        assertEquals("1", ((BarangItem) ga.getItemAtPosition(24)).getIdbarang());

        // a category without products: the server's message
        Robolectric.buildActivity(KategoriActivity.class, new Intent(main, KategoriActivity.class)
                .putExtra("idkategori", "99").putExtra("nama", "Produk")).setup();
        // Category "99" has no products, so the server's message in a toast is the only thing
        // checked.
        TestSupport.waitFor(() -> "Produk tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void marketplaceButtonsAndFavourites() {
        MainActivity main = home(R.id.gridViewFeaturedProduct);
        // Opens product id "8" from the featured grid.
        BarangActivity kemeja = open(tap(main, R.id.gridViewFeaturedProduct, "8"));
        // Only the Shopee button is visible for this product, and clicking it fires ACTION_VIEW
        // with the product's shop link.
        assertEquals(View.GONE, kemeja.findViewById(R.id.buttonBukalapak).getVisibility());
        assertEquals(View.GONE, kemeja.findViewById(R.id.buttonTokopedia).getVisibility());
        kemeja.findViewById(R.id.buttonShopee).performClick();
        Intent shop = shadowOf(kemeja).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shopee.example/tokobaju/kemeja-flanel-merah", shop.getDataString());

        // kept from its screen, listed by the drawer's "Favorit", opened from there
        kemeja.findViewById(R.id.buttonFavorit).performClick();
        NavigationView nav = main.findViewById(R.id.navigationView);
        // The drawer's favourites item must start FavoritActivity, which is then built from that
        // intent.
        nav.getMenu().performIdentifierAction(R.id.action_favorit, 0);
        ActivityController<FavoritActivity> favorit =
                Robolectric.buildActivity(FavoritActivity.class, started(main, FavoritActivity.class)).setup();
        GridView g = favorit.get().findViewById(R.id.gridViewBarang);
        assertEquals(1, g.getCount());
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        Intent i = started(favorit.get(), BarangActivity.class);
        assertEquals("145000", i.getStringExtra("harga"));
        BarangActivity again = open(i);
        // The product screen lists the name, the original price and the discounted price. The
        // intent from the favourites list carried the discounted "145000".
        assertTrue(texts(again).contains("Kemeja Flanel Merah\nRp 175.000\nRp 145.000"));

        // dropped again: the list says none are kept
        again.findViewById(R.id.buttonFavorit).performClick();
        // Pausing and resuming makes the list read favourites again. It should then be empty and
        // show its empty-state text.
        favorit.pause().resume();
        assertEquals(0, g.getCount());
        assertEquals(View.VISIBLE, favorit.get().findViewById(R.id.textViewKosong).getVisibility());
    }

    /**
     * QRScannerActivity starts the scanner as soon as it is set up. Clearing the started
     * activities ensures that a later getNextStartedActivity sees only what the result handler
     * starts. The scanner screen must finish for every result code.
     */
    static QRScannerActivity scan(int resultCode, String contents) {
        QRScannerActivity q = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        ShadowActivity.IntentForResult scanner = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(q).clearNextStartedActivities();
        shadowOf(q).receiveResult(scanner.intent, resultCode, new Intent().putExtra(Intents.Scan.RESULT, contents));
        assertTrue(q.isFinishing());
        return q;
    }

    @Test
    public void scannedStoreLinkReachesTheProductOtherTextIsShown() {
        store();
        CariActivity cari = Robolectric.buildActivity(CariActivity.class).setup().get();
        cari.findViewById(R.id.imageButtonQR).performClick();
        assertNotNull(started(cari, QRScannerActivity.class));

        // A store link must resolve through the package manager to MainActivity. MainActivity,
        // opened with that intent, then starts BarangActivity for the linked product.
        QRScannerActivity q = scan(Activity.RESULT_OK, "http://tokobaju.storefront.example/p-3-kaos");
        Intent view = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        ResolveInfo handler = q.getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertTrue(texts(loaded(started(main, BarangActivity.class))).contains("Kaos Sablon Kota Kembang"));

        // Text that is not a store link is shown as a toast, and nothing is started.
        q = scan(Activity.RESULT_OK, "KODE-TOKO-42");
        assertEquals("KODE-TOKO-42", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(q).getNextStartedActivity());

        // cancelled: no contents, the screen closes
        ShadowToast.reset();
        // Because the toast record was reset just before, a count of 0 proves that cancelling
        // showed no toast.
        q = scan(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(q).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
