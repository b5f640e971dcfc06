package com.obbedor.onlineshop.activity;

public class InfoActivity extends WebViewActivity {
}
