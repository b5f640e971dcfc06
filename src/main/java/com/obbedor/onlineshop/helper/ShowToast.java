package com.obbedor.onlineshop.helper;

import android.content.Context;

public class ShowToast {
    private Context context;

    public ShowToast(Context context) {
        this.context = context;
    }

    public void Toast(String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void ToastError() {
        Toast("Tidak dapat terhubung ke server. Coba lagi nanti.");
    }
}
