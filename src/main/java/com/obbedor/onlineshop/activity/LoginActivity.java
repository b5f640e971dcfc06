package com.obbedor.onlineshop.activity;

import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
