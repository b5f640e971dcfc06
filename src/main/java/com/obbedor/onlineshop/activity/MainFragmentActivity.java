package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.fragment.AccountFragment;
import com.obbedor.onlineshop.fragment.HomeFragment;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;

import java.io.IOException;
import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** The home: HomeFragment (Beranda) and AccountFragment (Akun) under a bottom navigation. */
public class MainFragmentActivity extends AppCompatActivity {

    DataPref dataPref;
    Cart cart;
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_main_fragment);

        dataPref = new DataPref(this);
        // the fragments read the colour only once their views are made, after this
        try {
            InputStream is = getAssets().open("co");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            dataPref.setColor(new String(buffer));
        } catch (IOException e) {
            e.printStackTrace();
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(getString(R.string.app_name)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            col = Color.rgb((int) (Color.red(col) * 0.7), (int) (Color.green(col) * 0.7), (int) (Color.blue(col) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayoutMain, new HomeFragment(), "beranda").commit();
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Beranda keeps its loaded state; Akun is made anew so it shows the current member
                FragmentManager fm = getSupportFragmentManager();
                Fragment beranda = fm.findFragmentByTag("beranda");
                Fragment akun = fm.findFragmentByTag("akun");
                FragmentTransaction ft = fm.beginTransaction();
                if (akun != null) {
                    ft.remove(akun);
                }
                if (item.getItemId() == R.id.navigation_akun) {
                    ft.hide(beranda).add(R.id.frameLayoutMain, new AccountFragment(), "akun");
                } else {
                    ft.show(beranda);
                }
                ft.commit();
                return true;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_cart, menu);
        cart = new Cart(this);
        if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")) {
            menu.findItem(R.id.action_cart).setIcon(R.drawable.ic_shopping_cart_on);
        } else {
            menu.findItem(R.id.action_cart).setIcon(R.drawable.ic_shopping_cart);
        }
        menu.findItem(R.id.action_info).setVisible(dataPref.getInfo());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")) {
                    startActivity(new Intent(this, KeranjangActivity.class));
                } else {
                    Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_info:
                startActivity(new Intent(this, InfoActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }
        Snackbar.make(findViewById(R.id.frameLayoutMain), "Tekan kembali sekali lagi untuk keluar", Snackbar.LENGTH_LONG).show();
        mBackPressed = System.currentTimeMillis();
    }
}
