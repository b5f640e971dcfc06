package com.obbedor.onlineshop.activity;

public class InfoActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        return "Info";
    }

    @Override
    protected String getUrl() {
        return halaman("info", false);
    }
}
