package com.obbedor.onlineshop.activity;

public class PengirimanActivity extends CekOngkirActivity {
}
