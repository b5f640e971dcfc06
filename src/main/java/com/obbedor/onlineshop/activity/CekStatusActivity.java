package com.obbedor.onlineshop.activity;

public class CekStatusActivity extends FinishActivity {
}
