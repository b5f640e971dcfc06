package com.obbedor.onlineshop.activity;

public class ChatActivity extends WebViewActivity {
}
