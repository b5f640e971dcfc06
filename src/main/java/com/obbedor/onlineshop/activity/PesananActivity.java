package com.obbedor.onlineshop.activity;

public class PesananActivity extends WebViewActivity {
}
