package com.obbedor.onlineshop.activity;

public class KonfirmasiActivity extends WebViewActivity {
}
