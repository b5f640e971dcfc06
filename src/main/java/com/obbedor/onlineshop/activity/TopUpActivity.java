package com.obbedor.onlineshop.activity;

public class TopUpActivity extends WebViewActivity {
}
