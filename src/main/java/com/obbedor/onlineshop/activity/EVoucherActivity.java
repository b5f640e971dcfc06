package com.obbedor.onlineshop.activity;

public class EVoucherActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        int kategori = getIntent().getIntExtra("kategori", 0);
        return kategori == 1 ? "Pulsa" : kategori == 2 ? "Data" : kategori == 3 ? "Listrik" : "Lainnya";
    }

    @Override
    protected String getUrl() {
        return halaman("evoucher", true) + "&kategori=" + getIntent().getIntExtra("kategori", 0);
    }
}
