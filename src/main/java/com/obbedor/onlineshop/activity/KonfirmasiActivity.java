package com.obbedor.onlineshop.activity;

public class KonfirmasiActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        return "Konfirmasi Pembayaran";
    }

    @Override
    protected String getUrl() {
        return halaman("konfirmasi", true);
    }
}
