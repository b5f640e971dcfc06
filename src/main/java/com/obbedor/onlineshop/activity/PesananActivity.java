/*
 * A member-only order page, loaded by WebViewActivity from the address that halaman builds with
 * the member's details attached.
 */
package com.obbedor.onlineshop.activity;

public class PesananActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        return "Pesanan Saya";
    }

    @Override
    protected String getUrl() {
        return halaman("pesanan", true);
    }
}
