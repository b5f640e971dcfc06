/*
 * Checks MainFragmentActivity's own behaviour: bottom navigation between the home and account
 * fragments, the cart and info menu items, the double back press that exits, product deep links,
 * and the AccountFragment's buttons for logged-out and logged-in members. Each test starts the
 * activity with the shared helpers from Home, acts on a view, and checks the screen reported by
 * next() or nextAny().
 */
package com.obbedor.onlineshop.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.*;
import android.widget.*;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.fragment.AccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static com.obbedor.onlineshop.TestSupport.waitFor;
import static com.obbedor.onlineshop.home.Home.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainFragmentActivity itself and its AccountFragment. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    private static int cartIcon(Activity a) {
        // The cart action's view exists only once the toolbar's action menu is laid out, so
        // callers wait for the menu before reading its icon.
        ActionMenuItemView v = a.getWindow().getDecorView().findViewById(R.id.action_cart);
        return shadowOf(v.getItemData().getIcon()).getCreatedFromResId();
    }

    /**
     * Opening the account tab adds an AccountFragment tagged akun and hides the home fragment
     * tagged beranda without removing it. Going back to beranda removes the account fragment and
     * shows the same home instance again.
     */
    @Test
    public void bottomNavigationSwitchesHomeAndAccount() {
        MainFragmentActivity a = start();
        akun(a);
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("beranda");
        Fragment account = a.getSupportFragmentManager().findFragmentByTag("akun");
        assertTrue(account instanceof AccountFragment);
        assertTrue(account.isVisible());
        assertTrue(home.isHidden());
        click(a, R.id.navigation_beranda);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("akun"));
        assertTrue(home.isVisible());
    }

    @Test
    public void cartAndInfoMenuItems() {
        MainFragmentActivity a = start();
        // The wait is on the info action's view, because the menu is not in the window right after
        // start.
        waitFor(() -> a.getWindow().getDecorView().findViewById(R.id.action_info) != null);
        assertEquals(R.drawable.ic_shopping_cart, cartIcon(a));
        shadowOf(a).clickMenuItem(R.id.action_cart);
        assertEquals("Keranjang belanja kosong", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.action_info);
        next(InfoActivity.class);
        // a product screen's RESULT_OK (req 101) reaches HomeFragment, which redraws the cart icon
        GridView semua = a.findViewById(R.id.gridViewAllProducts);
        waitFor(() -> semua.getAdapter() != null);
        shadowOf(semua).performItemClick(0);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The cart line is written before the result arrives, so HomeFragment finds a non-empty
        // cart when it redraws the icon.
        cart("25", "100000", "0");
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> cartIcon(a) == R.drawable.ic_shopping_cart_on);
        shadowOf(a).clickMenuItem(R.id.action_cart);
        next(KeranjangActivity.class);
    }

    /**
     * A first back press only arms the exit. After a real 2.1 second sleep the two-second window
     * has passed, so the next press arms it again, and only a press right after that one finishes
     * the activity.
     */
    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainFragmentActivity a = start();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deepLinkOpensProduct() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tokobaju.storesite.example/p-3-kaos-sablon"));
        // The manifest must resolve a product link to MainFragmentActivity, which then opens
        // BarangActivity with the id taken after 'p-'.
        assertEquals(MainFragmentActivity.class.getName(), link.resolveActivity(app().getPackageManager()).getClassName());
        start(link);
        assertEquals("3", next(BarangActivity.class).getStringExtra("idbarang"));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tokobaju.storesite.example/p-"))); // no id: the home stays
        assertNull(nextAny());
        // other store links are left to the browser
        assertNull(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tokobaju.storesite.example/tentang"))
                .resolveActivity(app().getPackageManager()));
    }

    /**
     * Logged out, the account tab shows the default name and a Login button, hides the member-only
     * rows, ignores taps on the header, and sends Login to LoginActivity with to = 1.
     */
    @Test
    public void accountTabLoggedOut() {
        View v = akun(start());
        assertEquals("Akun", text(v, R.id.textViewNama));
        assertEquals("Login", text(v, R.id.buttonAccountProfil));
        assertGone(v, R.id.layoutAccountSaldo, R.id.buttonAccountKirimPesan, R.id.buttonAccountKonfirmasiPembayaran,
                R.id.buttonAccountRiwayatSaldo, R.id.buttonAccountTambahSaldo);
        click(v, R.id.layoutHeader);
        assertNull(nextAny());
        click(v, R.id.buttonAccountProfil);
        assertEquals(1, next(LoginActivity.class).getIntExtra("to", 0));
    }

    @Test
    public void accountButtonsOpenScreensAsMenuSettingsAllow() {
        loginBudi();
        MainFragmentActivity a = start();
        View v = akun(a);
        int[] ids = {R.id.buttonAccountProfil, R.id.buttonAccountTambahSaldo, R.id.buttonAccountKirimPesan, R.id.buttonAccountBiayaPengiriman,
                R.id.buttonAccountPembayaran, R.id.buttonAccountKonfirmasiPembayaran, R.id.buttonAccountTentang,
                R.id.buttonAccountHubungi, R.id.buttonAccountTestimoni, R.id.buttonAccountRiwayatSaldo, R.id.buttonAccountVoucher};
        Class<?>[] opens = {AccountActivity.class, TopUpActivity.class, ChatActivity.class, CekOngkirActivity.class, PembayaranActivity.class,
                KonfirmasiActivity.class, TentangActivity.class, HubungiActivity.class, TestimoniActivity.class,
                HistorySaldoActivity.class, VoucherActivity.class};
        // ids and opens are paired by index, so each button must be visible and must open the
        // class at the same position.
        for (int k = 0; k < ids.length; k++) {
            assertEquals(View.VISIBLE, v.findViewById(ids[k]).getVisibility());
            click(v, ids[k]);
            next(opens[k]);
        }
        assertEquals("Tentang Toko Baju", text(v, R.id.buttonAccountTentang));
        pref().setMenuChat(0);
        pref().setMenuPembayaran(0);
        pref().setMenuPengiriman(0);
        pref().setMenuKonfirmasi(0);
        pref().setMenuTestimoni(0);
        pref().setSaldo(0);
        // Switching to the home tab removes the account fragment, so the new one that akun creates
        // reads the zeroed menu and balance prefs again and hides those buttons and the balance
        // row.
        click(a, R.id.navigation_beranda);
        v = akun(a);
        assertGone(v, R.id.buttonAccountKirimPesan, R.id.buttonAccountBiayaPengiriman, R.id.buttonAccountPembayaran,
                R.id.buttonAccountKonfirmasiPembayaran, R.id.buttonAccountTestimoni, R.id.layoutAccountSaldo);
    }

    @Test
    public void perbaruiAplikasiRunsCheckVersion() {
        View v = akun(start());
        // The popup shown at start is kept, so that the wait can tell the update dialog apart from
        // it.
        Dialog popup = ShadowDialog.getLatestDialog();
        click(v, R.id.buttonAccountPerbaruiAplikasi);
        waitFor(() -> ShadowDialog.getLatestDialog() != popup
                && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(d, android.R.id.message).startsWith("Versi baru"));
        // The update dialog's positive button opens the app's page on the service with
        // ACTION_VIEW.
        click(d, android.R.id.button1);
        Intent view = nextAny();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://os.shopbuilder.example/app/tokobaju", view.getDataString());
    }
}
