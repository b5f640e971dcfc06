package com.obbedor.onlineshop.activity;

public class HistorySaldoActivity extends WebViewActivity {
}
