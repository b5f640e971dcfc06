package com.obbedor.onlineshop.activity;

import android.os.Bundle;

import com.obbedor.onlineshop.app.NotificationPref;

public class ChatActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // opening the chat reads its messages
        new NotificationPref(this).setPrefChat(false);
    }

    @Override
    protected String getJudul() {
        return "Chat";
    }

    @Override
    protected String getUrl() {
        return halaman("chat", true);
    }
}
