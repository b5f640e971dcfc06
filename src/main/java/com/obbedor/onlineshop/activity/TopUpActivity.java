/*
 * A member top-up page. The caller's saldo extra is appended as given, so a missing one becomes
 * the text "null".
 */
package com.obbedor.onlineshop.activity;

public class TopUpActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        return "Tambah Saldo";
    }

    @Override
    protected String getUrl() {
        return halaman("topup", true) + "&saldo=" + getIntent().getStringExtra("saldo");
    }
}
