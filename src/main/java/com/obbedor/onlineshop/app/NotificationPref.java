package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPref {
    private SharedPreferences pref;

    public NotificationPref(Context context) {
        pref = context.getSharedPreferences("NotificationPref", Context.MODE_PRIVATE);
    }

    public boolean getPrefNotification() { return pref.getBoolean("notification", false); }
    public void setPrefNotification(boolean unread) { pref.edit().putBoolean("notification", unread).apply(); }
    public boolean getPrefChat() { return pref.getBoolean("chat", false); }
    public void setPrefChat(boolean unread) { pref.edit().putBoolean("chat", unread).apply(); }
}
