package com.obbedor.onlineshop.activity;

public class TestimoniActivity extends WebViewActivity {
}
