package com.obbedor.onlineshop.activity;

public class EVoucherActivity extends WebViewActivity {
}
