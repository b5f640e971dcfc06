/*
 * Exercises BarangActivity, the product screen: how it is reached from the launcher's grids, a
 * deep link and the cart's edit dialog; what it shows; and how Beli writes lines into the Cart.
 * The static helpers build each activity from the intent that was started, wait until a grid or
 * the product layout is filled, and read cart lines straight from the Cart's JSON. That lets a
 * test check prices, quantities and stock limits as the screen applies them.
 */
package com.obbedor.onlineshop.products;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedor.onlineshop.MainActivity;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.TestSupport;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.model.BarangItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarangActivityTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The store's id and colour, as MainActivity keeps them from its assets. */
    static void store() {
        new DataPref(app()).setUsername("tokobaju");
        new DataPref(app()).setColor("#1565C0");
    }

    /** MainActivity once the strip of grid id has arrived. */
    static MainActivity home(int grid) {
        // Only the adapter of the grid given is waited for, not the other grids.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ((GridView) a.findViewById(grid)).getAdapter() != null);
        return a;
    }

    /** Taps product idbarang in a grid of from; the intent it started. */
    static Intent tap(Activity from, int grid, String idbarang) {
        // Scans the grid for the item with that id and clicks it with a view built for its
        // position, then drains started intents down to the BarangActivity one; it fails with an
        // AssertionError if no item has that id.
        GridView g = from.findViewById(grid);
        for (int p = 0; p < g.getCount(); p++) {
            if (((BarangItem) g.getAdapter().getItem(p)).getIdbarang().equals(idbarang)) {
                g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
                return started(from, BarangActivity.class);
            }
        }
        throw new AssertionError("no product " + idbarang);
    }

    static Intent started(Activity from, Class<?> c) {
        Intent i;
        // Pops started intents until one names class c, and any other intent popped on the way is
        // dropped; it fails if the queue runs out first.
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && !c.getName().equals(i.getComponent().getClassName()));
        assertNotNull(i);
        return i;
    }

    static BarangActivity open(Intent i) {
        return Robolectric.buildActivity(BarangActivity.class, i).setup().get();
    }

    /** The product screen once its product is shown (loaded from the stand-in when only the id came). */
    static BarangActivity loaded(Intent i) {
        BarangActivity b = open(i);
        // layoutBarang turns visible only once the product is shown, so the wait also covers the
        // fetch when the intent holds only an id.
        TestSupport.waitFor(() -> b.findViewById(R.id.layoutBarang).getVisibility() == View.VISIBLE);
        return b;
    }

    static BarangActivity byId(String idbarang) {
        store();
        return loaded(new Intent(app(), BarangActivity.class).putExtra("idbarang", idbarang));
    }

    static String texts(Activity a) {
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    static void beli(BarangActivity b, int qty) {
        ((EditText) b.findViewById(R.id.editTextQty)).setText(String.valueOf(qty));
        b.findViewById(R.id.buttonBeli).performClick();
    }

    static JSONObject line(String key) throws Exception {
        // A line's key is the product id, 'v' and the variation id: product 3 with no variation is
        // '3v0' and product 1 with variation 2 is '1v2'. It throws if the cart has no such line.
        return new JSONObject(new Cart(app()).getCartJson()).getJSONObject(key);
    }

    static int stok(TextView v) {
        // Keeps only the digits of the text and parses them, so 'Stok: 12' gives 12; the text must
        // hold exactly one number, or the digits run together.
        return Integer.parseInt(v.getText().toString().replaceAll("\\D", ""));
    }

    /**
     * A grid tap passes enough data to show the name, both prices, stock, weight and the wholesale
     * tiers. The product has three images and no variations, so the variation block is gone.
     */
    @Test
    public void gridProductShowsItsDetails() {
        MainActivity main = home(R.id.gridViewBestSellerProduct);
        BarangActivity b = open(tap(main, R.id.gridViewBestSellerProduct, "3"));
        String t = texts(b);
        assertTrue(t, t.contains("Kaos Sablon Kota Kembang\nRp 100.000\nRp 85.000\nStok: "));
        assertTrue(t, t.contains("Berat: 250 gram"));
        assertTrue(t, t.contains("Beli 3 atau lebih: Rp 80.000 /pcs\nBeli 10 atau lebih: Rp 75.000 /pcs"));
        assertEquals(3, ((LinearLayout) b.findViewById(R.id.layoutGambar)).getChildCount());
        assertEquals(View.GONE, b.findViewById(R.id.layoutVariasi).getVisibility());
    }

    @Test
    public void deepLinkLoadsTheProductByItsId() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tokobaju.storefront.example/p-3-kaos"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // A product link makes MainActivity finish and start BarangActivity with only the id and
        // no name, so the screen has to load the product itself.
        assertTrue(main.isFinishing());
        Intent i = started(main, BarangActivity.class);
        assertNull(i.getStringExtra("nama"));
        String t = texts(loaded(i));
        assertTrue(t, t.contains("Kaos Sablon Kota Kembang\nRp 100.000\nRp 85.000"));

        // an id the store does not have: its message, and the screen closes
        BarangActivity none = open(new Intent(app(), BarangActivity.class).putExtra("idbarang", "999"));
        // An id the store lacks shows the not-found toast and closes the screen.
        TestSupport.waitFor(none::isFinishing);
        assertEquals("Produk tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beliAddsTheLineAndTheCallersCartIconTurnsOn() throws Exception {
        MainActivity main = home(R.id.gridViewBestSellerProduct);
        Intent i = tap(main, R.id.gridViewBestSellerProduct, "3");
        BarangActivity b = open(i);
        // With the quantity field untouched, Beli adds one unit and stores price, weight and
        // quantity as strings.
        b.findViewById(R.id.buttonBeli).performClick();

        JSONObject l = line("3v0");
        assertEquals("3", l.getString("idbarang"));
        assertEquals("0", l.getString("variasi_id"));
        assertEquals("Kaos Sablon Kota Kembang", l.getString("nama"));
        assertEquals("85000", l.getString("harga"));
        assertEquals("1", l.getString("qty"));
        assertEquals("250", l.getString("berat"));
        assertEquals("https://os.shopbuilder.example/gambar/produk/tokobaju/3.jpg", l.getString("gambar"));
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());

        // Once MainActivity receives the product screen's RESULT_OK, its toolbar cart icon must
        // switch to the on drawable.
        shadowOf(main).receiveResult(i, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> shadowOf(((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_cart).getIcon()).getCreatedFromResId() == R.drawable.ic_shopping_cart_on);
    }

    @Test
    public void beliWholesalePriceSameLineAndStock() throws Exception {
        // product 16: Rp 99.000, from 4 Rp 90.000, from 8 Rp 85.000, from 12 Rp 80.000
        BarangActivity b = byId("16");
        beli(b, 3);
        assertEquals("99000", line("16v0").getString("harga"));
        beli(b, 1);
        assertEquals("4", line("16v0").getString("qty"));
        assertEquals("90000", line("16v0").getString("harga"));
        beli(b, 4);
        assertEquals("8", line("16v0").getString("qty"));
        assertEquals("85000", line("16v0").getString("harga"));
        assertEquals(1, new JSONObject(new Cart(app()).getCartJson()).length());

        // the line's quantity may not pass the stock
        int stok = stok(b.findViewById(R.id.textViewStok));
        // Adding stok - 7 to the 8 already in the line makes stok + 1, one over the stock, so it
        // is refused and the line stays at 8.
        beli(b, stok - 7);
        assertEquals("Stok tidak mencukupi, stok tersedia " + stok, ShadowToast.getTextOfLatestToast());
        assertEquals("8", line("16v0").getString("qty"));
    }

    @Test
    public void variationIsRequiredAndTheCartEditPicksItAgain() throws Exception {
        // product 1: S, M, L (none left), XL
        BarangActivity b = byId("1");
        RadioGroup group = b.findViewById(R.id.radioGroupVariasi);
        // The variation with no stock gets no button, so three remain and the third one is XL.
        assertEquals(3, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(2)).getText().toString().startsWith("XL (stok "));

        beli(b, 1);
        assertEquals("Pilih variasi terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(new Cart(app()).getCartJson());

        // Radio ids are the variation ids, so check(4) picks XL and check(2) picks M; one more
        // than XL's stock is refused and the cart stays empty.
        group.check(4);
        int stok = stok((RadioButton) group.getChildAt(2));
        beli(b, stok + 1);
        assertEquals("Stok tidak mencukupi, stok tersedia " + stok, ShadowToast.getTextOfLatestToast());
        assertNull(new Cart(app()).getCartJson());

        group.check(2);
        beli(b, 1);
        // The line key includes the variation id, and the line's name gets the variation in
        // brackets.
        assertEquals("2", line("1v2").getString("variasi_id"));
        assertEquals("Kaos Polos Hitam (M)", line("1v2").getString("nama"));

        // the cart's "Edit" opens the product with its variation picked
        KeranjangActivity k = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        ListView list = k.findViewById(R.id.listViewKeranjang);
        // Tapping the first cart line opens a dialog; its Edit starts BarangActivity with
        // variation 2 checked, and one more Beli raises the same line to a quantity of 2.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEdit).performClick();
        BarangActivity e = loaded(started(k, BarangActivity.class));
        assertEquals(2, ((RadioGroup) e.findViewById(R.id.radioGroupVariasi)).getCheckedRadioButtonId());
        beli(e, 1);
        assertEquals("2", line("1v2").getString("qty"));
    }
}
