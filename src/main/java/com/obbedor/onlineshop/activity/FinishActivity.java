package com.obbedor.onlineshop.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.Rupiah;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// The placed order: its code, the amount, how to pay and the seller's contacts.
public class FinishActivity extends AppCompatActivity {
    DataPref dataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_finish);

        dataPref = new DataPref(this);
        int warna = Color.parseColor(dataPref.getColor());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(warna));
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Pesanan Berhasil"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.rgb((int) (Color.red(warna) * 0.7), (int) (Color.green(warna) * 0.7), (int) (Color.blue(warna) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        Intent i = getIntent();
        ((TextView) findViewById(R.id.textViewMessagePesanan)).setText(i.getStringExtra("messagepesanan"));
        ((TextView) findViewById(R.id.textViewKodePesanan)).setText(i.getStringExtra("kodepesanan"));
        ((TextView) findViewById(R.id.textViewTotalBayar)).setText(new Rupiah().toRupiah(i.getStringExtra("totalbayar")));
        ((TextView) findViewById(R.id.textViewPembayaran)).setText(Html.fromHtml(i.getStringExtra("pembayaran")));
        ((TextView) findViewById(R.id.textViewMessage)).setText(i.getStringExtra("message"));

        final String sms = i.getStringExtra("sms"), wa = i.getStringExtra("wa"), bbm = i.getStringExtra("bbm"), line = i.getStringExtra("line");
        kontak(R.id.buttonSMS, sms, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", sms.replace(" ", ""), null)));
            }
        });
        kontak(R.id.buttonWA, wa, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + wa)));
            }
        });
        kontak(R.id.buttonBBM, bbm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salin("PIN BBM", bbm);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bbmi://" + bbm)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        kontak(R.id.buttonLINE, line, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salin("ID LINE", line);
            }
        });

        Button buttonBeranda = (Button) findViewById(R.id.buttonBeranda);
        buttonBeranda.setBackgroundColor(warna);
        buttonBeranda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // home, with the checkout screens gone from the task
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainFragmentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    // a contact button shows only when the seller has that contact
    void kontak(int id, String nilai, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        if (nilai == null || nilai.equals("")) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(button.getText() + " " + nilai);
            button.setOnClickListener(listener);
        }
    }

    void salin(String judul, String nilai) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(judul, nilai));
        Toast.makeText(getApplicationContext(), judul + " telah disalin.", Toast.LENGTH_SHORT).show();
    }
}
