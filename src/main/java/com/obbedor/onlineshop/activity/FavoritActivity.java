package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavoritActivity extends AppCompatActivity {

    DataPref dataPref;
    GridView gridViewBarang;
    TextView textViewKosong;
    ArrayList<JSONObject> barangJson = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_favorit);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            col = Color.rgb((int) (Color.red(col) * 0.7), (int) (Color.green(col) * 0.7), (int) (Color.blue(col) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Favorit"));

        gridViewBarang = (GridView) findViewById(R.id.gridViewBarang);
        textViewKosong = (TextView) findViewById(R.id.textViewKosong);
        gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(BarangActivity.buka(FavoritActivity.this, barangJson.get(position)));
            }
        });
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read again: a product may have been dropped on its own screen; newest kept first
        barangJson = new ArrayList<JSONObject>();
        ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
        try {
            if (dataPref.getFavorit() != null) {
                JSONObject favorit = new JSONObject(dataPref.getFavorit());
                Iterator<String> iterator = favorit.keys();
                while (iterator.hasNext()) {
                    JSONObject barang = favorit.getJSONObject(iterator.next());
                    barangJson.add(0, barang);
                    barangItems.add(0, BarangActivity.item(barang));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gridViewBarang.setAdapter(new BarangAdapter(this, barangItems));
        textViewKosong.setVisibility(barangItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
