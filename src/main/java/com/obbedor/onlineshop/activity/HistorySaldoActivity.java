package com.obbedor.onlineshop.activity;

public class HistorySaldoActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        return "Riwayat Saldo";
    }

    @Override
    protected String getUrl() {
        return halaman("saldo", true);
    }
}
