package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.content.SharedPreferences;

// The cart is one JSON object: key idbarang + "v" + variasi_id, value
// {idbarang, variasi_id, nama, harga, qty, berat, gambar}. null while empty.
public class Cart {
    private SharedPreferences pref;

    public Cart(Context context) {
        pref = context.getSharedPreferences("Cart", Context.MODE_PRIVATE);
    }

    public String getCartJson() { return pref.getString("cart", null); }
    public void setCartJson(String json) { pref.edit().putString("cart", json).apply(); }
}
