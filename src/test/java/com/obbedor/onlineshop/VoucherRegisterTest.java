/*
 * Robolectric tests for VoucherActivity and RegisterActivity. Vouchers are listed from the account
 * tab and from the cart; the tests copy a code, refresh the list, pick a code for the cart, and
 * check the messages shown when requests fail. vouchers() waits for the list and checks its row
 * count. offline() refuses every request for the duration of a Runnable. form() builds
 * RegisterActivity with a "to" extra and fills its six fields in FIELDS order, and register()
 * submits the form and waits for the resulting toast. Registration results depend on which emails
 * the server already holds.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.model.VoucherItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.net.*;
import java.util.*;

import static com.obbedor.onlineshop.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoucherRegisterTest {

    /** The listed vouchers: the stand-in's five less HABIS50, which has no quota left. */
    static ListView vouchers(VoucherActivity v) {
        ListView list = v.findViewById(R.id.listViewVoucher);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The count is checked on every call, so a refresh that appended rows instead of replacing
        // them would fail here.
        assertEquals(4, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void browsingFromTheAccountTabCopiesAndRefreshes() throws Exception {
        home();
        MainFragmentActivity m = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((BottomNavigationView) m.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_akun);
        // Idling lets the account tab's fragment be attached before its voucher button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.buttonAccountVoucher).performClick();
        VoucherActivity v = open(VoucherActivity.class);
        ListView list = vouchers(v);
        assertEquals("HEMAT10", ((VoucherItem) list.getAdapter().getItem(0)).getKodevoucher());
        // getChildAt(2) is the third laid-out row; its copy button puts that row's code on the
        // clipboard.
        list.getChildAt(2).findViewById(R.id.buttonKodeVoucher).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("POTONG20", clip.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is found among the visible texts of the window, not read as a toast.
        assertTrue(TestSupport.texts(v.getWindow().getDecorView()).contains("Kode voucher disalin"));

        pull(v.findViewById(R.id.swipeRefreshLayoutListViewVoucher));
        vouchers(v); // listed anew, not twice
        // A username the server has no vouchers for makes the next refresh show the status layout
        // and remove the adapter.
        new DataPref(app()).setUsername("tokolain"); // unknown to the stand-in: no vouchers
        pull(v.findViewById(R.id.swipeRefreshLayoutListViewVoucher));
        TestSupport.waitFor(() -> v.findViewById(R.id.layoutVoucherStatus).getVisibility() == View.VISIBLE);
        assertNull(list.getAdapter());
    }

    @Test
    public void pickingFromTheCartReturnsTheCode() {
        home();
        new Cart(app()).setCartJson(CART);
        KeranjangActivity k = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        k.findViewById(R.id.buttonSelectVoucher).performClick();
        ShadowActivity.IntentForResult started = shadowOf(k).getNextStartedActivityForResult();
        // The cart starts the voucher list for a result with request code 105.
        assertEquals(105, started.requestCode);
        // Built from the cart's intent, VoucherActivity acts as a picker: tapping a row returns
        // its code under "kodevoucher" with RESULT_OK and finishes.
        VoucherActivity v = Robolectric.buildActivity(VoucherActivity.class, started.intent).setup().get();
        click(vouchers(v), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertEquals("DISKON5", shadowOf(v).getResultIntent().getStringExtra("kodevoucher"));
        assertTrue(v.isFinishing());
    }

    /** Runs r while every request is refused, as with no network. */
    static void offline(Runnable r) {
        // The current selector is saved so the finally block restores it even when r fails.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every URI is sent through an HTTP proxy at loopback port 1, so each connection
                // is expected to be refused.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            r.run();
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    @Test
    public void voucherRequestsWithoutNetworkEndWithAMessage() {
        home();
        login();
        new Cart(app()).setCartJson(CART);
        KeranjangActivity k = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        // Before the stock check's dialog exists, getLatestDialog can be null; the resulting
        // NullPointerException is caught by waitFor, which then tries again until it times out.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the stock check answered
        ((CheckBox) k.findViewById(R.id.checkBoxVoucher)).setChecked(true);
        ((EditText) k.findViewById(R.id.editTextVoucher)).setText("HEMAT10");
        offline(() -> {
            k.findViewById(R.id.buttonSelesai).performClick();
            // The cart and the voucher list word their failure messages differently, so each one
            // is matched exactly.
            TestSupport.waitFor(() -> "Tidak terhubung ke server. Coba lagi nanti.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            VoucherActivity v = Robolectric.buildActivity(VoucherActivity.class).setup().get();
            TestSupport.waitFor(() -> "Tidak dapat terhubung ke server. Coba lagi nanti.".equals(ShadowToast.getTextOfLatestToast()));
            // After the failed load, the refresh spinner must be stopped.
            assertFalse(((SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutListViewVoucher)).isRefreshing());
        });
    }

    /**
     * The field order is shared by the values in form() and by the bad values and errors in the
     * validation test.
     */
    static final int[] FIELDS = {R.id.editTextNama, R.id.editTextAlamat, R.id.editTextEmail, R.id.editTextTelepon,
            R.id.editTextPassword1, R.id.editTextPassword2};

    static RegisterActivity form(int to, String email) {
        // The "to" extra picks where a successful registration lands: 0 goes to
        // MainFragmentActivity with FLAG_ACTIVITY_CLEAR_TASK, and 2 goes to KeranjangActivity.
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("to", to)).setup().get();
        String[] values = {"Dewi Lestari", "Jl. Merdeka No. 10", email, "081311112222", "rahasia1", "rahasia1"};
        for (int k = 0; k < FIELDS.length; k++) ((EditText) r.findViewById(FIELDS[k])).setText(values[k]);
        return r;
    }

    @Test
    public void registerChecksTheFieldsInOrder() {
        home();
        RegisterActivity r = form(0, "dewi@example.com");
        String[] bad = {"Ani", "Jl. Mawar", "dewi@", "08131111", "abc", "rahasia2"};
        String[] errors = {"Tulis nama lengkap", "Masukkan alamat yang valid", "Email tidak valid",
                "Nomor telepon tidak valid", "Password terlalu singkat", "Password tidak sama"};
        // spoiling the fields from the last: each time the message is the spoilt one nearest the top
        for (int k = FIELDS.length - 1; k >= 0; k--) {
            EditText field = r.findViewById(FIELDS[k]);
            field.setText(bad[k]);
            r.findViewById(R.id.buttonRegister).performClick();
            // At k=5 only the second password is changed, so they differ. At k=4 the too-short
            // first password ("abc") comes first and its error wins over the mismatch.
            assertEquals(errors[k], String.valueOf(field.getError()));
        }
        // No dialog appears, so failed validation stops before any request is sent.
        assertNull(ShadowDialog.getLatestDialog()); // no request
    }

    static void register(int to, String email) {
        // Old toasts are cleared so the wait ends on this registration's toast only.
        ShadowToast.reset();
        form(to, email).findViewById(R.id.buttonRegister).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void registeringLogsInAndLandsOnHomeOrCartButNotTwice() {
        home();
        // nanoTime gives an email the server has not seen, so registration succeeds on every run.
        String email = "dewi" + System.nanoTime() + "@example.com";
        register(0, email);
        assertEquals("Pendaftaran berhasil. Selamat datang, Dewi Lestari!", ShadowToast.getTextOfLatestToast());
        assertTrue((next(MainFragmentActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        DataPref pref = new DataPref(app());
        assertTrue(pref.isLoggedIn() && email.equals(pref.getMemberEmail()));
        assertEquals("Dewi Lestari", pref.getMemberNama());
        register(2, "rina" + System.nanoTime() + "@example.com");
        next(KeranjangActivity.class);

        // The member is logged out so the duplicate-email case can be shown to leave nobody logged
        // in.
        pref.setMember(null, null, null, null, false);
        register(0, "budi@example.com");
        assertEquals("Email sudah terdaftar. Silakan masuk.", ShadowToast.getTextOfLatestToast());
        // A refused registration starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(pref.isLoggedIn());
    }
}
