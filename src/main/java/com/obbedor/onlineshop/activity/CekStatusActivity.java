package com.obbedor.onlineshop.activity;

import android.os.Bundle;
import android.view.View;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.CustomActionBar;

// An order paid from the balance: nothing left to pay.
public class CekStatusActivity extends FinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Status Pesanan"));
        findViewById(R.id.layoutPembayaran).setVisibility(View.GONE);
    }
}
