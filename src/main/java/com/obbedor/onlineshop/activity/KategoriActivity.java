package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KategoriActivity extends AppCompatActivity {

    GridView gridViewBarang;
    LinearLayout layoutLoading;
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    ArrayList<JSONObject> barangJson = new ArrayList<JSONObject>();
    BarangAdapter barangAdapter;
    DataPref dataPref;
    String idkategori;
    // page is the next page to request; pages stays 0 until the first reply
    int pages, page = 1;
    boolean loadingMore = false;
    boolean noProduct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_kategori);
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
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(getIntent().getStringExtra("nama")));

        idkategori = getIntent().getStringExtra("idkategori");
        gridViewBarang = (GridView) findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

        gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(BarangActivity.buka(KategoriActivity.this, barangJson.get(position)), 101);
            }
        });

        gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the next page once the end of the grid is visible, up to the last one
                if (!noProduct && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && page <= pages) {
                    new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));
                }
            }
        });

        new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the cart changed: passed on to this screen's caller
        if (requestCode == 101 && resultCode == RESULT_OK) setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    /** Arguments: username, idkategori ("0" = all products), page. */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", args[0]);
            params.put("p", args[2]);
            if (args[1].equals("0"))
                return jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_all_products", "POST", params);
            params.put("idkategori", args[1]);
            return jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_category_products", "POST", params);
        }

        protected void onPostExecute(JSONObject json) {
            loadingMore = false;
            layoutLoading.setVisibility(View.GONE);
            try {
                if (json == null) {
                    new ShowToast(KategoriActivity.this).ToastError();
                } else if (json.getInt("success") == 1) {
                    noProduct = false;
                    pages = json.getInt("pages");
                    JSONArray barang = json.getJSONArray("barang");
                    for (int i = 0; i < barang.length(); i++) {
                        barangJson.add(barang.getJSONObject(i));
                        barangItems.add(BarangActivity.item(barang.getJSONObject(i)));
                    }
                    if (barangAdapter == null) {
                        barangAdapter = new BarangAdapter(KategoriActivity.this, barangItems);
                        gridViewBarang.setAdapter(barangAdapter);
                    } else {
                        barangAdapter.setProduct(barangItems);
                        barangAdapter.notifyDataSetChanged();
                    }
                    page = page + 1;
                } else {
                    noProduct = true;
                    Toast.makeText(KategoriActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
