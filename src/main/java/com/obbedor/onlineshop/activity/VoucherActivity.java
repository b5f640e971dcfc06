/*
 * Lists the vouchers for the stored username, fetched by a POST request, in one of two modes set
 * by the "voucher_select" intent extra. In browse mode rows use VoucherAdapter; in select mode
 * they use VoucherSelectAdapter, and a tap returns that voucher's code to the caller as
 * "kodevoucher" with RESULT_OK and closes the screen. GetVoucher runs the request off the main
 * thread and fills the shared voucherItems list in onPostExecute. Pull-to-refresh clears the list
 * and adapters before starting another GetVoucher, and layoutVoucherStatus appears when the server
 * reports failure.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.VoucherAdapter;
import com.obbedor.onlineshop.adapter.VoucherSelectAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VoucherActivity extends AppCompatActivity {

    DataPref dataPref;

    ListView listViewVoucher;
    SwipeRefreshLayout swipeRefreshLayoutListViewVoucher;
    /**
     * GetVoucher only appends to this list, and the click listener reads it by row position, which
     * matches because both adapters are built from this same list.
     */
    ArrayList<VoucherItem> voucherItems = new ArrayList<VoucherItem>();
    VoucherAdapter voucherAdapter;
    VoucherSelectAdapter voucherSelectAdapter;
    LinearLayout layoutVoucherStatus;

    /**
     * Read once from the intent in onCreate; it picks both the click behavior and the adapter
     * class.
     */
    boolean voucherSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(this.getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_voucher);

        dataPref = new DataPref(this);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Voucher");

        CustomActionBar customActionBar = new CustomActionBar(this);
        actionBar.setTitle(customActionBar.setActionBar("Voucher"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int warna = Color.parseColor(dataPref.getColor());
            int red = Color.red(warna);
            int blue = Color.blue(warna);
            int green = Color.green(warna);

            // The status bar uses 70% of each channel of the stored color, e.g. a channel of 200
            // becomes 140.
            warna = Color.rgb((int) (red * 0.7), (int) (green  * 0.7), (int) (blue * 0.7));

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(warna);
        }

        listViewVoucher = (ListView) findViewById(R.id.listViewVoucher);
        layoutVoucherStatus = (LinearLayout) findViewById(R.id.layoutVoucherStatus);
        // Stays hidden until a response reports a success value other than 1.
        layoutVoucherStatus.setVisibility(View.GONE);


        swipeRefreshLayoutListViewVoucher = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutListViewVoucher);

        voucherSelect = getIntent().getBooleanExtra("voucher_select",false);
        if (voucherSelect) {
            listViewVoucher.setDrawSelectorOnTop(true);
            listViewVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String kode_voucher = voucherItems.get(i).getKodevoucher();
                    Intent intent = new Intent();
                    intent.putExtra("kodevoucher", kode_voucher);
                    // The result is set before finish() so the caller's onActivityResult gets the
                    // chosen code.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        new GetVoucher().execute();


        swipeRefreshLayoutListViewVoucher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Needs a new list because GetVoucher appends; reusing the old one would show
                // every voucher twice after a refresh. Clearing the adapter empties the screen
                // while the request runs.
                voucherItems = new ArrayList<VoucherItem>();
                voucherAdapter = null;
                voucherSelectAdapter = null;
                listViewVoucher.setAdapter(null);
                new GetVoucher().execute();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    class GetVoucher extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();


        @Override
        protected void onPreExecute()
        {
            // Shows the spinner for the first load as well as for pulls; for a pull it is already
            // on.
            if (!swipeRefreshLayoutListViewVoucher.isRefreshing()) {
                swipeRefreshLayoutListViewVoucher.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("username", dataPref.getUsername());
                // Any exception is caught and yields null, which onPostExecute treats as a failed
                // request and answers with an error toast.
                return jsonParser.makeHttpRequest("https://api.appbuilder.example/api/client_api_v2/get_all_voucher", "POST", param);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The spinner stops first, so it turns off whatever the response turns out to be.
            if (swipeRefreshLayoutListViewVoucher.isRefreshing()) {
                swipeRefreshLayoutListViewVoucher.setRefreshing(false);
            }

            if (json != null) {
                try{
                    // A response missing "success", "message" or "voucher", or an entry missing
                    // any of its four fields, throws JSONException and lands in the catch. No
                    // adapter is then set, so after a refresh the list stays empty.
                    int success = json.getInt("success");
                    json.getString("message");

                    if(success == 1){
                        layoutVoucherStatus.setVisibility(View.GONE);
                        JSONArray voucher = json.getJSONArray("voucher");
                        //Mapping data ke array
                        for(int i = 0; i < voucher.length(); i++){
                            JSONObject c = voucher.getJSONObject(i);
                            VoucherItem temp = new VoucherItem();
                            temp.setIdvoucher(c.getString("idvoucher"));
                            temp.setJenisvoucher(c.getString("jenisvoucher"));
                            temp.setKeterangan(c.getString("keterangan"));
                            temp.setKodevoucher(c.getString("kodevoucher"));
                            voucherItems.add(temp);
                        }

                        // Browse mode and select mode use different row adapters over the same
                        // voucherItems list.
                        if(voucherSelect == false) {
                            voucherAdapter = new VoucherAdapter(VoucherActivity.this, voucherItems);
                            listViewVoucher.setAdapter(voucherAdapter);
                        } else {
                            voucherSelectAdapter = new VoucherSelectAdapter(VoucherActivity.this, voucherItems);
                            listViewVoucher.setAdapter(voucherSelectAdapter);
                        }

                    }else{
                        // On failure only the status layout changes, and the list is left as it
                        // was.
                        layoutVoucherStatus.setVisibility(View.VISIBLE);
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
            } else {
                // Reached when the request threw or returned null.
                new ShowToast(VoucherActivity.this).ToastError();
            }
        }
    }
}
