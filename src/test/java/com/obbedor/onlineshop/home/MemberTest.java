/*
 * Covers member login and the profile screen through the screens that lead to them: the launcher's
 * drawer, the cart's checkout button and the account tab. LoginActivity's to extra records where
 * it came from, 1 from the drawer and 2 from the cart, and after a login or logout the tests
 * expect the matching screen to start with its task cleared. Each helper builds the next activity
 * from the intent the previous one started, so every step runs on the intent the app made.
 */
package com.obbedor.onlineshop.home;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.*;
import android.widget.*;

import com.obbedor.onlineshop.MainActivity;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static com.obbedor.onlineshop.TestSupport.texts;
import static com.obbedor.onlineshop.TestSupport.waitFor;
import static com.obbedor.onlineshop.home.Home.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity and AccountActivity, reached from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * New task, clear task and clear top together; a screen reached after login or logout must
     * carry all three.
     */
    private static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    private static Intent cleared(Class<?> c) {
        Intent i = next(c);
        // All three flags must be set; other flags may be present as well.
        assertEquals(CLEARED, i.getFlags() & CLEARED);
        return i;
    }

    private static <T extends Activity> T build(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static MainActivity main() {
        // grant() runs before MainActivity is built, and each call builds a new instance.
        grant();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** LoginActivity from the launcher's drawer item "Masuk". */
    private static LoginActivity drawerLogin() {
        ((NavigationView) main().findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_login, 0);
        Intent i = next(LoginActivity.class);
        assertEquals(1, i.getIntExtra("to", 0));
        return build(LoginActivity.class, i);
    }

    private static String drawerName(MainActivity m) {
        View header = ((NavigationView) m.findViewById(R.id.navigationView)).getHeaderView(0);
        return text(header, R.id.textViewNama);
    }

    private static void submit(LoginActivity l, String email, String password) {
        ((EditText) l.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) l.findViewById(R.id.editTextPassword)).setText(password);
        click(l, R.id.buttonLogin);
    }

    /** LoginActivity as the cart's "Selesai" opens it for a logged-out member. */
    private static LoginActivity cartLogin() {
        // One cart line is added first so that there is something to check out; with nobody logged
        // in, Selesai then opens LoginActivity with to = 2.
        cart("3", "85000", "250");
        MainFragmentActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_cart);
        click(build(KeranjangActivity.class, next(KeranjangActivity.class)), R.id.buttonSelesai);
        Intent i = next(LoginActivity.class);
        assertEquals(2, i.getIntExtra("to", 0));
        return build(LoginActivity.class, i);
    }

    /**
     * A drawer login shows the welcome toast and ends on a cleared MainFragmentActivity. The
     * home's balance and the account tab's balance come from separate requests and must match, and
     * a new MainActivity's drawer then shows the member's name.
     */
    @Test
    public void loginFromDrawerLandsOnHomeLoggedIn() {
        submit(drawerLogin(), "budi@example.com", "rahasia123");
        waitFor(() -> pref().isLoggedIn());
        assertEquals("Selamat datang kembali, Budi Santoso!", ShadowToast.getTextOfLatestToast());
        MainFragmentActivity a = start(cleared(MainFragmentActivity.class)).get();
        Button saldo = a.findViewById(R.id.buttonSaldo);
        waitFor(() -> saldo.getText().toString().startsWith("Rp "));  // member_check passed
        View v = akun(a);
        TextView akunSaldo = v.findViewById(R.id.textViewSaldo);
        waitFor(() -> akunSaldo.getText().length() > 0);  // member_get_data passed
        assertEquals(saldo.getText().toString(), akunSaldo.getText().toString());
        assertEquals("Halo, Budi Santoso!", text(v, R.id.textViewNama));
        assertTrue(pref().isLoggedIn());
        assertEquals("Budi Santoso", drawerName(main()));
    }

    @Test
    public void loginFromCartReturnsToCheckout() {
        submit(cartLogin(), "siti@example.com", "siti1234");
        waitFor(() -> pref().isLoggedIn());
        // Logged in, the cleared cart's Selesai goes on to PengirimanActivity with the weight and
        // price of the line that cartLogin put in the cart.
        click(build(KeranjangActivity.class, cleared(KeranjangActivity.class)), R.id.buttonSelesai);
        Intent p = next(PengirimanActivity.class);
        assertEquals(250, p.getIntExtra("berat", 0));
        assertEquals(85000, p.getIntExtra("harga", 0));
    }

    /**
     * An email without @ and an empty password are refused on the device, and since no dialog was
     * shown, no request went out. A wrong password is refused by the server's answer; the member
     * stays logged out and nothing is started.
     */
    @Test
    public void badLoginsAreRefused() {
        LoginActivity l = drawerLogin();
        submit(l, "budi.example.com", "rahasia123");
        assertEquals("Email tidak valid", ShadowToast.getTextOfLatestToast());
        submit(l, "budi@example.com", "");
        assertEquals("Password belum diisi", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());  // no request was made
        submit(l, "budi@example.com", "salah");
        waitFor(() -> "Email atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pref().isLoggedIn());
        assertNull(nextAny());
    }

    @Test
    public void daftarOpensRegisterWithSameTo() {
        LoginActivity l = cartLogin();
        click(l, R.id.buttonDaftar);
        assertEquals(2, next(RegisterActivity.class).getIntExtra("to", 0));
    }

    /**
     * A stored member that the server does not know is logged out by MainActivity and by
     * MainFragmentActivity alike, and each lands on a cleared LoginActivity; only the second case
     * is checked for the toast. A login from there starts MainFragmentActivity.
     */
    @Test
    public void forcedLogoutLandsOnLogin() {
        pref().setMember("hilang@example.com", "Hilang", "000", "0800", true);
        main();
        waitFor(() -> !pref().isLoggedIn());
        cleared(LoginActivity.class);
        pref().setMember("hilang@example.com", "Hilang", "000", "0800", true);
        start();
        waitFor(() -> !pref().isLoggedIn());
        assertEquals("Akun tidak ditemukan. Silakan masuk kembali.", ShadowToast.getTextOfLatestToast());
        submit(build(LoginActivity.class, cleared(LoginActivity.class)), "budi@example.com", "rahasia123");
        waitFor(() -> pref().isLoggedIn());
        next(MainFragmentActivity.class);
    }

    /**
     * The header opens AccountActivity, whose balance uses dot separators and whose text holds the
     * member's name, email and phone.
     */
    @Test
    public void accountActivityShowsProfileAndLogsOut() {
        loginBudi();
        click(akun(start()), R.id.layoutHeader);
        AccountActivity p = build(AccountActivity.class, next(AccountActivity.class));
        TextView saldo = p.findViewById(R.id.textViewSaldo);
        waitFor(() -> saldo.getText().length() > 0);
        assertTrue(saldo.getText().toString().matches("Rp [\\d.]+"));
        String shown = texts(p.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Budi Santoso\n") && shown.contains("budi@example.com\n") && shown.contains("081234567890\n"));
        click(p, R.id.buttonKeluar);
        // Keluar logs out at once, with no wait, and a new home and drawer then show the
        // logged-out labels.
        assertFalse(pref().isLoggedIn());
        assertEquals("Login", text(akun(start(cleared(MainFragmentActivity.class)).get()), R.id.buttonAccountProfil));
        assertEquals("Masuk", drawerName(main()));
    }
}
