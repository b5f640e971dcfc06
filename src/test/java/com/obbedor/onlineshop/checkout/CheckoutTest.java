/*
 * Robolectric tests that walk the shop's checkout screens: the cart and its stock check, voucher
 * checking, the shipping form, the order summary, placing an order, the finish screen, the
 * shipping-cost checker and payment from the member balance. Static helpers write the member, the
 * cart and the saved address into preferences before a screen is built, because the screens read
 * them when they are created. To follow navigation, the helpers idle the main looper, take the
 * next started intent from the shadow application, check its target class and build that activity
 * from the same intent. Screens that wait on a network answer are polled with TestSupport.waitFor
 * rather than idled once.
 */
package com.obbedor.onlineshop.checkout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbedor.onlineshop.MainActivity;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.TestSupport;
import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.Cart;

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

/** Cart, shipping, order and its result, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saves a logged-in member through DataPref. Only email, name and code vary between callers;
     * the phone and the true flag are the same for every member.
     */
    static void login(String email, String nama, String kode) {
        new DataPref(app()).setMember(email, nama, kode, "081234567890", true);
    }

    static void budi() {
        login("budi@example.com", "Budi Santoso", "a1b2c3d4e5f6");
    }

    /** Cart lines as "idbarang,variasi_id,nama,harga,qty,berat", stored as BarangActivity does. */
    static void cart(String... lines) throws Exception {
        // Keys are idbarang + "v" + variasi_id, so "2,2,…" is stored under "2v2". JSONObject.put
        // replaces an existing key, so a repeated id and variant pair keeps only its last line.
        JSONObject cart = new JSONObject();
        for (String line : lines) {
            // Splits on commas, so names must not contain one. A line with fewer than six fields
            // throws ArrayIndexOutOfBoundsException. Every field is stored as a string.
            String[] f = line.split(",");
            cart.put(f[0] + "v" + f[1], new JSONObject().put("idbarang", f[0]).put("variasi_id", f[1]).put("nama", f[2])
                    .put("harga", f[3]).put("qty", f[4]).put("berat", f[5]).put("gambar", "https://os.shopbuilder.example/gambar/x.jpg"));
        }
        // Replaces the whole stored cart. orderAppliesVoucherRules relies on this when it swaps to
        // a single cheaper line.
        new Cart(app()).setCartJson(cart.toString());
    }

    /** The launcher once the store's settings arrived. */
    static MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until DataPref holds a non-empty store name, so later screens that read the store
        // settings find them.
        TestSupport.waitFor(() -> !new DataPref(a).getNamaToko().isEmpty());
        // Drops whatever the launcher queued, so the first next() call sees only intents caused by
        // the test's own taps.
        shadowOf(app()).clearNextStartedActivities();
        return a;
    }

    static Intent next(Class<?> c) {
        // Idling first lets the click handlers' posted work run, so their startActivity call has
        // happened. The oldest queued intent is taken, and if none was queued the call fails with
        // an exception instead of an assertion.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started. Tests use this to assert that a refused payment
        // opened no screen.
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> c) {
        // Builds the screen from the intent that was actually started, so it receives the extras
        // the previous screen put.
        return Robolectric.buildActivity(c, next(c)).setup().get();
    }

    /** The cart from the home screen's cart icon, once its stock check answered. */
    static KeranjangActivity keranjang(MainActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_cart);
        KeranjangActivity k = open(KeranjangActivity.class);
        // Waits until no progress dialog is still showing, which is how the stock check's end is
        // detected before the cart is read.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return k;
    }

    /** The showing dialog that says text (the home screen may have shown its own). */
    static Dialog dialog(String text) {
        // Searches every shown dialog, not just the latest, and matches on text. A dialog the home
        // screen opened earlier therefore cannot be picked by mistake.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d).contains(text)));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && texts(d).contains(text)).findFirst().get();
    }

    static String texts(Activity a) {
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    static String texts(Dialog d) {
        return TestSupport.texts(d.getWindow().getDecorView());
    }

    static void tapLine(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listViewKeranjang);
        // performItemClick needs a row view, so one is inflated through the adapter. Position and
        // id are both set to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void select(Spinner spinner, String nama) {
        // Waits until the spinner holds more than one entry before searching it.
        TestSupport.waitFor(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at a match, so the last equal entry wins. With no match the
            // selection stays unchanged.
            if (spinner.getItemAtPosition(i).equals(nama)) spinner.setSelection(i);
        }
    }

    static LinearLayout couriers(Activity a) {
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.layoutOngkir);
        // Courier rows are added only after the cost answer arrives, so the helper waits for at
        // least one child.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    static void pick(LinearLayout rows, String startsWith) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clicks every row whose text starts with the prefix, in order, not only the first
            // one.
            if (((TextView) rows.getChildAt(i)).getText().toString().startsWith(startsWith)) rows.getChildAt(i).performClick();
        }
    }

    /** A device 0.03° north of the store (3.3 km). */
    static void nearStore() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-6.8875);
        l.setLongitude(107.6191);
        // Used with the fine-location permission granted above. Shipping reads this position: the
        // last test expects latitude "-6.8875" and a distance starting "3.3", since 0.03° × about
        // 111 km ≈ 3.3 km.
        shadowOf((LocationManager) app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** A gift card (no weight) from the cart straight to OrderActivity. */
    static OrderActivity orderWithoutShipping() throws Exception {
        budi();
        cart("25,0,Kartu Hadiah 100.000,100000,1,0");
        KeranjangActivity k = keranjang(home());
        click(k, R.id.buttonSelesai);
        // open asserts that the next screen is OrderActivity, so this fails if a weightless cart
        // is routed to shipping.
        return open(OrderActivity.class);
    }

    /** "Proses pesanan" without the balance, then the screen it opens. */
    static FinishActivity placeOrder() throws Exception {
        OrderActivity o = orderWithoutShipping();
        click(o, R.id.buttonProcess);
        // The order request answers asynchronously, so this polls for a queued screen. Peeking
        // leaves the intent in the queue for open to check and build.
        TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return open(FinishActivity.class);
    }

    /** OrderActivity's 26 extras as PengirimanActivity sends them (Coblong, 880 g), with this cost and voucher. */
    static Intent orderIntent(String ongkir, String idvoucher, String jenis, String besar, String minimal, String maksimal) {
        // Alternating key and value pairs, 26 of them, all strings. The cost fills both
        // ongkir_price and ongkir. The totals still come from the cart that is stored at the time
        // the summary is built.
        String[] kv = {"ongkir_name", "JNE REG", "ongkir_price", ongkir, "ongkir", ongkir, "kurir", "jne", "nama", "Budi Santoso",
                "telepon", "081234567890", "alamat", "Jl. Merdeka No. 10", "kodepos", "40132", "keterangan", "",
                "kecamatan", "Coblong", "kota", "Kota Bandung", "provinsi", "Jawa Barat", "destination", "318", "weight", "880",
                "latitude", "", "longitude", "", "jarak", "", "lokasi", "", "idvoucher", idvoucher, "jenisvoucher", jenis,
                "besarvoucher", besar, "minimal", minimal, "maksimal", maksimal, "dropship", "0", "dropship_nama", "",
                "dropship_keterangan", ""};
        Intent i = new Intent(app(), OrderActivity.class);
        // Steps by two over the pairs, so the array length must stay even.
        for (int n = 0; n < kv.length; n += 2) i.putExtra(kv[n], kv[n + 1]);
        return i;
    }

    static String summary(Intent i) {
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        // Reads only the summary list, where the address lines, discount and "Total" rows appear.
        return TestSupport.texts(o.findViewById(R.id.listViewKeranjang));
    }

    /** OrderActivity once member_get_data told the balance, "Bayar dengan saldo" ticked and "Proses pesanan" tapped. */
    static OrderActivity payFromBalance(Intent i) {
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        // Waits until the balance text is filled from member_get_data before ticking the box, so
        // the payment check works on the fetched balance.
        TestSupport.waitFor(() -> ((TextView) o.findViewById(R.id.textViewSaldo)).length() > 0);
        ((CheckBox) o.findViewById(R.id.checkBoxSaldo)).setChecked(true);
        click(o, R.id.buttonProcess);
        return o;
    }

    @Test
    public void cartListsLinesRemovesOutOfStockEditsAndEmpties() throws Exception {
        // Four lines in the cart. The stock check removes two of them and reports this in the
        // "Perubahan Stok" dialog.
        cart("3,0,Kaos Sablon Kota Kembang,85000,2,250", "7,0,Kaos Polo Navy,110000,1,280",
                "2,2,Kaos Polos Putih,65000,1,200", "1,3,Kaos Polos Hitam,65000,1,200");
        MainActivity home = home();
        KeranjangActivity k = keranjang(home);
        dialog("Perubahan Stok");
        String shown = texts(k);
        assertTrue(shown, shown.contains("Kaos Sablon Kota Kembang") && shown.contains("Kaos Polos Putih"));
        assertFalse(shown, shown.contains("Kaos Polo Navy") || shown.contains("Kaos Polos Hitam"));
        // The two remaining lines: 85000×2 + 65000 = 235000, and 250×2 + 200 = 700 g.
        assertTrue(shown, shown.contains("Rp 235.000") && shown.contains("Berat 700 gram"));

        // Index 1 is the second remaining line, Kaos Polos Putih. Editing it opens BarangActivity
        // with its id and variant and finishes the cart screen.
        tapLine(k, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEdit).performClick();
        Intent edit = next(BarangActivity.class);
        assertEquals("2", edit.getStringExtra("idbarang"));
        assertEquals("2", edit.getStringExtra("variasi_id"));
        assertTrue(k.isFinishing());

        // The cart screen is reopened from the home screen, because the edit finished the previous
        // one.
        k = keranjang(home);
        tapLine(k, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonHapus).performClick();
        assertFalse(texts(k).contains("Kaos Sablon"));
        tapLine(k, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonHapus).performClick();
        // Removing the last line shows a toast, restarts MainFragmentActivity with CLEAR_TASK and
        // leaves "{}" stored as the cart.
        assertEquals("Keranjang Belanja Kosong", ShadowToast.getTextOfLatestToast());
        assertTrue((next(MainFragmentActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("{}", new Cart(app()).getCartJson());
    }

    @Test
    public void voucherIsCheckedOrPickedAndCheckoutNeedsLogin() throws Exception {
        cart("3,0,Kaos Sablon Kota Kembang,85000,2,250");
        KeranjangActivity k = keranjang(home());
        click(k, R.id.buttonSelesai);
        // Without a member, checkout opens LoginActivity with "to" set to 2.
        assertEquals(2, next(LoginActivity.class).getIntExtra("to", 0));

        // The member is logged in while the same cart screen stays open, so the next tap proceeds
        // without the login screen.
        budi();
        ((CheckBox) k.findViewById(R.id.checkBoxVoucher)).setChecked(true);
        type(k, R.id.editTextVoucher, "SALAH");
        click(k, R.id.buttonSelesai);
        TestSupport.waitFor(() -> "Kode voucher tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));

        click(k, R.id.buttonSelectVoucher);
        Intent select = next(VoucherActivity.class);
        VoucherActivity v = Robolectric.buildActivity(VoucherActivity.class, select).setup().get();
        ListView list = (ListView) v.findViewById(R.id.listViewVoucher);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Picks voucher 0 with a null row view.
        list.performItemClick(null, 0, 0);
        // Passes VoucherActivity's result code and intent to the cart screen by hand through
        // receiveResult.
        shadowOf(k).receiveResult(select, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        assertEquals("HEMAT10", ((EditText) k.findViewById(R.id.editTextVoucher)).getText().toString());

        click(k, R.id.buttonSelesai);
        ((AlertDialog) dialog("Diskon 10% maksimal Rp 25.000")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent shipping = next(PengirimanActivity.class);
        // Weight 250×2 = 500 and price 85000×2 = 170000 are passed on together with the voucher's
        // id and cap.
        assertEquals(500, shipping.getIntExtra("berat", 0));
        assertEquals(170000, shipping.getIntExtra("harga", 0));
        assertEquals("1", shipping.getStringExtra("idvoucher"));
        assertEquals("25000", shipping.getStringExtra("maksimal"));
    }

    @Test
    public void checkoutWithWeightPicksAddressCourierDropshipThenOrder() throws Exception {
        // A saved address with province, city and district ids, which PengirimanActivity prefills.
        // District 318 comes back as "Coblong" and as destination "318".
        budi();
        PengirimanPref pref = new PengirimanPref(app());
        pref.setNama("Budi Santoso");
        pref.setTelepon("081234567890");
        pref.setAlamat("Jl. Merdeka No. 10");
        pref.setKodepos("40132");
        pref.setProvinsi(9);
        pref.setKota(23);
        pref.setKecamatan(318);
        nearStore();
        cart("3,0,Kaos Sablon Kota Kembang,85000,2,250");
        KeranjangActivity k = keranjang(home());
        click(k, R.id.buttonSelesai);
        PengirimanActivity p = open(PengirimanActivity.class);

        String rows = TestSupport.texts(couriers(p));
        // Courier rows join the service name and its price with a newline. The store-courier row
        // is listed because the device position is set near the store.
        assertTrue(rows, rows.contains("JNE REG\nRp 9.000 (2-3 hari)") && rows.contains("DELIVERY KURIR TOKO\nRp 10.000"));
        assertEquals("Jl. Merdeka No. 10", ((EditText) p.findViewById(R.id.editTextAlamat)).getText().toString());
        assertEquals("500", ((EditText) p.findViewById(R.id.editTextBerat)).getText().toString());
        ((CheckBox) p.findViewById(R.id.checkBoxDropship)).setChecked(true);
        type(p, R.id.editTextDropshipNama, "Toko Ani");
        // couriers is called again, so the helper waits again before picking the JNE REG row.
        pick(couriers(p), "JNE REG");
        click(p, R.id.buttonLanjut);

        Intent i = next(OrderActivity.class);
        // All 26 extras must be present, including the empty ones.
        for (String key : ("ongkir_name ongkir_price nama telepon alamat kodepos kecamatan kota provinsi destination kurir ongkir "
                + "weight keterangan idvoucher jenisvoucher besarvoucher minimal maksimal dropship dropship_nama "
                + "dropship_keterangan latitude longitude lokasi jarak").split(" ")) {
            assertNotNull(key, i.getStringExtra(key));
        }
        assertEquals("JNE REG", i.getStringExtra("ongkir_name"));
        assertEquals("9000", i.getStringExtra("ongkir"));
        assertEquals("318", i.getStringExtra("destination"));
        assertEquals("Coblong", i.getStringExtra("kecamatan"));
        assertEquals("Kota Bandung", i.getStringExtra("kota"));
        assertEquals("500", i.getStringExtra("weight"));
        // With no voucher, maksimal arrives as "0".
        assertEquals("0", i.getStringExtra("maksimal"));
        assertEquals("1", i.getStringExtra("dropship"));
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        String shown = texts(o);
        assertTrue(shown, shown.contains("Coblong, Kota Bandung, Jawa Barat") && shown.contains("Toko Ani"));
        // The total is 170000 for the items plus 9000 shipping = 179000.
        assertTrue(shown, shown.contains("JNE REG") && shown.contains("Rp 9.000") && shown.contains("Rp 179.000"));
    }

    @Test
    public void orderIsPlacedShowsCodeTotalHowToPayAndEmptiesCart() throws Exception {
        FinishActivity f = placeOrder();
        String shown = texts(f);
        // The order code is INV followed by nine digits. The total starts at Rp 100. and has three
        // more digits after the gift card's 100000.
        assertTrue(shown, shown.matches("(?s).*Kode pesanan\nINV\\d{9}\n.*"));
        assertTrue(shown, shown.matches("(?s).*Total pembayaran\nRp 100\\.\\d{3}\n.*"));
        assertTrue(shown, shown.contains("Transfer ke salah satu rekening"));
        // After an order the cart is gone, so getCartJson returns null. Removing lines one by one
        // leaves "{}" instead.
        assertNull(new Cart(app()).getCartJson());
    }

    @Test
    public void finishContactsActAsHubungiAndReturnHome() throws Exception {
        FinishActivity f = placeOrder();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(ClipboardManager.class);
        click(f, R.id.buttonSMS);
        // Each contact button starts a view intent. The messaging link replaces the number's
        // leading 0 with 62.
        assertEquals("sms:081234567000", started().getDataString());
        click(f, R.id.buttonWA);
        assertEquals("https://api.whatsapp.com/send?phone=6281234567000", started().getDataString());
        click(f, R.id.buttonBBM);
        assertEquals("bbmi://D1A2B3C4", started().getDataString());
        // The BBM button both starts its link and copies the id to the clipboard.
        assertEquals("D1A2B3C4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(f, R.id.buttonLINE);
        assertEquals("ID LINE telah disalin.", ShadowToast.getTextOfLatestToast());
        // The LINE button only copies the id and shows a toast.
        assertEquals("tokobaju", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(f, R.id.buttonBeranda);
        assertTrue((next(MainFragmentActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(f.isFinishing());
    }

    @Test
    public void cekOngkirListsCouriersForDestinationAndWeight() {
        MainActivity home = home();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_pengiriman, 0);
        CekOngkirActivity c = open(CekOngkirActivity.class);
        click(c, R.id.buttonCek);
        // Destination is checked before weight. With nothing chosen, only the destination message
        // appears.
        assertEquals("Pilih provinsi, kota dan kecamatan tujuan", ShadowToast.getTextOfLatestToast());
        select((Spinner) c.findViewById(R.id.spinnerProvinsi), "Jawa Timur");
        select((Spinner) c.findViewById(R.id.spinnerKota), "Kota Surabaya");
        select((Spinner) c.findViewById(R.id.spinnerKecamatan), "Gubeng");
        click(c, R.id.buttonCek);
        assertEquals("Masukkan berat barang", ShadowToast.getTextOfLatestToast());
        type(c, R.id.editTextBerat, "1500");
        click(c, R.id.buttonCek);
        String rows = TestSupport.texts(couriers(c));
        assertTrue(rows, rows.contains("JNE REG\nRp 34.000") && rows.contains("JNE YES\nRp 64.000"));
    }

    @Test
    public void orderAppliesVoucherRules() throws Exception {
        // Cart 75000×4 = 300000 with shipping 20000, so 320000 before any discount.
        budi();
        home();
        cart("4,0,Kaos Raglan Abu,75000,4,220");
        String s = summary(orderIntent("20000", "1", "1", "10", "100000", "25000"));
        // Percent voucher (jenis 1): 10% of the items is 30000, capped at 25000, so 320000 - 25000
        // = 295000.
        assertTrue(s, s.contains("Diskon 10% maksimal Rp 25.000\nRp -25.000") && s.contains("Total\nRp 295.000"));
        s = summary(orderIntent("20000", "2", "1", "5", "0", "0"));
        // maksimal "0" means no cap: 5% of 300000 = 15000, leaving 305000.
        assertTrue(s, s.contains("Diskon 5%\nRp -15.000") && s.contains("Total\nRp 305.000"));
        s = summary(orderIntent("20000", "3", "2", "20000", "150000", "0"));
        // Fixed voucher (jenis 2): the 150000 minimum is met, so 320000 - 20000 = 300000.
        assertTrue(s, s.contains("Diskon Rp 20.000\nRp -20.000") && s.contains("Total\nRp 300.000"));
        s = summary(orderIntent("20000", "4", "3", "0", "50000", "15000"));
        // Free-shipping voucher (jenis 3): the 20000 cost is capped at 15000, leaving 305000.
        assertTrue(s, s.contains("Diskon gratis ongkir (maksimal Rp 15.000)\nRp -15.000") && s.contains("Total\nRp 305.000"));
        cart("5,0,Kaos Anak Dino,45000,1,150");
        s = summary(orderIntent("20000", "3", "2", "20000", "150000", "0"));
        // 45000 is below the 150000 minimum, so there is no discount row and the total is 45000 +
        // 20000 = 65000.
        assertTrue(s, !s.contains("Rp -") && s.contains("Total\nRp 65.000"));
    }

    @Test
    public void balancePaysWhenEnoughElseSnackbar() throws Exception {
        budi();
        home();
        cart("5,0,Kaos Anak Dino,45000,1,150");
        Intent order = orderIntent("9000", "2", "1", "5", "0", "0");
        // The percentage applies to items only: 45000 - 2250 + 9000 = 51750.
        assertTrue(summary(order).contains("Total\nRp 51.750"));
        payFromBalance(order);
        TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // Paying from the balance opens CekStatusActivity with the total, not FinishActivity.
        Intent paid = next(CekStatusActivity.class);
        assertEquals("51750", paid.getStringExtra("totalbayar"));
        CekStatusActivity status = Robolectric.buildActivity(CekStatusActivity.class, paid).setup().get();
        assertEquals("Status Pesanan", status.getSupportActionBar().getTitle().toString());
        String shown = texts(status);
        assertTrue(shown, shown.contains("Rp 51.750") && !shown.contains("Cara pembayaran"));

        login("siti@example.com", "Siti Aminah", "f6e5d4c3b2a1");
        // The cart is set again, so the second member pays for the same single line with the same
        // intent.
        cart("5,0,Kaos Anak Dino,45000,1,150");
        OrderActivity o = payFromBalance(order);
        // Too small a balance shows the message inside the screen and starts nothing.
        TestSupport.waitFor(() -> texts(o).contains("Saldo tidak mencukupi"));
        assertNull(started());
    }

    @Test
    public void balanceNotToldIsNotEnough() throws Exception {
        home();
        login("tamu@example.com", "Tamu", "000000000000"); // unknown to the stand-in: no balance is told
        cart("5,0,Kaos Anak Dino,45000,1,150");
        // Empty voucher id with jenis "0" means no discount, so only the balance check matters
        // here.
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class, orderIntent("9000", "", "0", "0", "0", "0")).setup().get();
        ((CheckBox) o.findViewById(R.id.checkBoxSaldo)).setChecked(true);
        click(o, R.id.buttonProcess);
        TestSupport.waitFor(() -> texts(o).contains("Saldo tidak mencukupi"));
        assertNull(started());
    }

    @Test
    public void shippingRefusesMissingAddressOrCourierAndPricesDelivery() throws Exception {
        login("siti@example.com", "Siti Aminah", "f6e5d4c3b2a1");
        nearStore();
        home();
        cart("3,0,Kaos Sablon Kota Kembang,85000,2,250");
        Intent i = new Intent(app(), PengirimanActivity.class).putExtra("berat", 500).putExtra("harga", 170000)
                .putExtra("idvoucher", "4").putExtra("jenisvoucher", "3").putExtra("besarvoucher", "0")
                .putExtra("minimal", "50000").putExtra("maksimal", "15000");
        PengirimanActivity p = Robolectric.buildActivity(PengirimanActivity.class, i).setup().get();
        assertEquals("Siti Aminah", ((EditText) p.findViewById(R.id.editTextNama)).getText().toString());
        // Name and phone come from the member, but the address is empty, so the first message is
        // about the address.
        click(p, R.id.buttonLanjut);
        assertEquals("Lengkapi nama, nomor telepon dan alamat", ShadowToast.getTextOfLatestToast());
        type(p, R.id.editTextAlamat, "Jl. Dago 5");
        click(p, R.id.buttonLanjut);
        // With the address filled in, the missing courier is refused next.
        assertEquals("Pilih kurir pengiriman", ShadowToast.getTextOfLatestToast());

        select((Spinner) p.findViewById(R.id.spinnerProvinsi), "Jawa Barat");
        select((Spinner) p.findViewById(R.id.spinnerKota), "Kota Bandung");
        select((Spinner) p.findViewById(R.id.spinnerKecamatan), "Sukajadi");
        pick(couriers(p), "DELIVERY");
        click(p, R.id.buttonLanjut);
        Intent o = next(OrderActivity.class);
        assertEquals("delivery", o.getStringExtra("kurir"));
        // The store-courier choice sends kurir "delivery" and a cost of 10000. The typed address
        // is also sent as lokasi, along with the device coordinates and distance.
        assertEquals("10000", o.getStringExtra("ongkir_price"));
        assertEquals("Jl. Dago 5", o.getStringExtra("lokasi"));
        assertEquals("-6.8875", o.getStringExtra("latitude"));
        assertTrue(o.getStringExtra("jarak").startsWith("3.3"));
        assertEquals("15000", o.getStringExtra("maksimal"));
        String s = summary(o);
        // The free-shipping cap of 15000 covers the whole 10000 cost, so the total stays at
        // 170000.
        assertTrue(s, s.contains("081234567890\nJl. Dago 5") && s.contains("Rp -10.000") && s.contains("Total\nRp 170.000"));
        // Proceeding saves the district id chosen in the spinner in place of the 318 stored
        // earlier.
        assertEquals(319, new PengirimanPref(app()).getKecamatan());
    }
}
