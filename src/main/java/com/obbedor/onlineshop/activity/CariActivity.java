/*
 * Runs a product search screen. The query comes from the text box or from the starting intent and
 * goes through cari, which resets the page counter and result list and starts a GetBarang task.
 * That task posts the query, the page and any price filter or sort order to the search endpoint.
 * Each reply is parsed into BarangItem objects, appended to barangItems and shown in the grid, and
 * reaching the bottom of the grid asks for the next page until page passes the server's page
 * count. Filter, sort and pull-to-refresh reset the same shared state before sending page 1 again,
 * and past queries are kept as a JSON string in DataPref and listed for reuse.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CariActivity extends AppCompatActivity {

    EditText editTextQuery;
    GridView gridViewBarang;
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    BarangAdapter barangAdapter;
    DataPref dataPref;
    View footerView;
    /**
     * page is the next page to request: it starts at 1 and only a successful reply raises it.
     * pages is the server's page count and stays 0 until the first success, so scrolling loads
     * nothing before then because the check 1 <= 0 fails.
     */
    int pages, page = 1;
    int lastPosition;
    /**
     * Set in onPreExecute and cleared when the current request's reply arrives. While it is set,
     * the scroll listener starts no new page, so repeated scroll events at the bottom of the grid
     * send one request, not many.
     */
    boolean loadingMore = false;
    /** The request sent last. A reply from any earlier one is dropped. */
    GetBarang getBarang;
    SwipeRefreshLayout swipeRefreshLayoutGridViewBarang;
    LinearLayout layoutLoading,layoutSearchHistory;
    ListView listViewSearchHistory;
    ImageButton imageButtonQR,imageButtonBack;
    Button buttonHapusPencarian,buttonFilter, buttonSort;
    /**
     * Once Apply or a sort choice sets these, every request carries min/max or s. Only the Clear
     * button turns isFilter off again, and nothing in this class turns isSort off.
     */
    boolean isFilter = false,isSort = false;
    int sort = 0;
    /**
     * Set when a reply has success other than 1 and cleared by the next successful reply. While it
     * is set, reaching the bottom of the grid loads nothing, but cari, filter, sort and refresh
     * still send.
     */
    boolean noProduct = false;
    /**
     * The price bounds as typed in the filter dialog, sent to the server as text. sortText is the
     * label shown on the sort button.
     */
    String max,min,sortText;

    /**
     * q is the query sent with every request. nospaceq is q with its spaces removed and only tells
     * a blank query from a real one, e.g. "   " becomes "" and nothing is sent.
     */
    String q = "";
    String nospaceq = "";
    ArrayList<String> listSearchHistory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font that the context wrapper from attachBaseContext applies to views
        // inflated afterwards.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_cari);
        dataPref = new DataPref(this);
        // The action bar takes the stored theme colour even though it is hidden a few steps later.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On API 21 and up the status bar gets a darker shade of the theme colour: each channel is
        // multiplied by 0.7 and truncated, e.g. rgb(200, 100, 51) becomes rgb(140, 70, 35).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            col = Color.rgb((int)(r*0.7),(int)(g*0.7),(int)(b*0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }
        CustomActionBar customActionBar = new CustomActionBar(CariActivity.this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pencarian"));
        getSupportActionBar().hide();

        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = mInflater.inflate(R.layout.layout_footer_list, null,false);

        gridViewBarang = (GridView) findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        editTextQuery = (EditText) findViewById(R.id.editTextQuery);
        layoutSearchHistory = (LinearLayout) findViewById(R.id.layoutSearchHistory);
        listViewSearchHistory = (ListView) findViewById(R.id.listViewSearchHistory);

        listViewSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped history entry is put back in the box and searched at once. cari then
                // re-adds it, so it moves to the top of the history.
                editTextQuery.setText(listSearchHistory.get(position).toString());
                cari();
            }

        });
        swipeRefreshLayoutGridViewBarang = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutGridViewBarang);
        imageButtonQR = (ImageButton) findViewById(R.id.imageButtonQR);
        imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);

        imageButtonQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CariActivity.this,QRScannerActivity.class);
                startActivity(i);
            }
        });

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);
                finish();
            }
        });

        // Fills and shows the history list before any search runs. cari hides it again once a
        // non-blank query is sent.
        setSearchHistory();

        Intent i = getIntent();

        // When the intent's boolean extra "data" is true, the search runs at once with the string
        // extra "q", in which every plus sign becomes a space, e.g. "red+shirt" becomes "red
        // shirt". Otherwise the keyboard is requested so the user can type.
        if(i.getBooleanExtra("data",false) == true){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);
            q = i.getStringExtra("q");
            q = q.replaceAll("\\+"," ");
            editTextQuery.setText(q);
            cari();
        }
        else{
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTextQuery,InputMethodManager.SHOW_IMPLICIT);
        }

        editTextQuery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // cari makes the box unfocusable to keep the keyboard away after a search, and a
                // touch makes it editable again. Returning false lets the touch still reach the
                // field.
                editTextQuery.setFocusableInTouchMode(true);
                return false;
            }
        });

        editTextQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs cari. Other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    cari();
                    handled = true;
                }
                return handled;
            }
        });

        buttonHapusPencarian = (Button) findViewById(R.id.buttonHapusPencarian);
        buttonFilter = (Button) findViewById(R.id.buttonFilter);
        buttonSort = (Button) findViewById(R.id.buttonSort);

        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CariActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh dialog view is inflated on each press, prefilled with the last min and
                // max entered.
                final View dialogView = inflater.inflate(R.layout.layout_filter, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog dialog = dialogBuilder.create();

                final EditText editTextMin = (EditText) dialogView.findViewById(R.id.editTextMin);
                final EditText editTextMax = (EditText) dialogView.findViewById(R.id.editTextMax);
                LinearLayout layoutButtonApply = (LinearLayout) dialogView.findViewById(R.id.layoutButtonApply);
                layoutButtonApply.setBackgroundColor(Color.parseColor(dataPref.getColor()));
                Button buttonClear = (Button) dialogView.findViewById(R.id.buttonClear);
                Button buttonApply = (Button) dialogView.findViewById(R.id.buttonApply);
                editTextMin.setText(min);
                editTextMax.setText(max);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Clear turns the filter off, empties both bounds and restores the plain
                        // label. It then rebuilds the results from page 1, but only when a
                        // non-blank query has been searched.
                        isFilter = false;
                        max="";
                        min="";
                        buttonFilter.setText("Filter");
                        page = 1;
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<BarangItem>();
                        barangAdapter = null;
                        if(nospaceq.length()>0)
                            new GetBarang().execute(dataPref.getUsername(),q,String.valueOf(page));
                    }
                });

                buttonApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        min = editTextMin.getText().toString();
                        max = editTextMax.getText().toString();
                        // Apply does nothing until both fields hold text. The dialog then stays
                        // open, because dismiss runs only in the accepted branch.
                        if(!min.equals(null)&&!max.equals(null)&&!min.equals("")&&!max.equals("")) {
                            // The maximum must be strictly greater than the minimum: min 5000 with
                            // max 5000 shows the warning and leaves the dialog open. When it
                            // passes, the label turns bold to show that a filter is active.
                            if(Integer.parseInt(max)>Integer.parseInt(min)) {
                                isFilter = true;
                                buttonFilter.setText(fromHtml("<b>Filter</b>"));
                                page = 1;
                                gridViewBarang.setAdapter(null);
                                barangItems = new ArrayList<BarangItem>();
                                barangAdapter = null;
                                // Like the search itself, the filtered request is sent only for a
                                // non-blank query. The dialog closes either way.
                                if (nospaceq.length() > 0)
                                    new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                                dialog.dismiss();
                            }
                            else
                                Toast.makeText(CariActivity.this, "Harga maksimal harus lebih besar dari harga minimal!", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.show();
            }
        });

        buttonSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(CariActivity.this,buttonSort);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_sort,popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps the menu item to the code sent as s: 0 newest, 1 cheapest, 2 most
                        // expensive, 3 best selling. An id outside these four leaves sort and
                        // sortText as they were.
                        switch (item.getItemId()) {
                            case R.id.action_terbaru:
                                sort = 0;
                                sortText = "Terbaru";
                                break;
                            case R.id.action_termurah:
                                sort = 1;
                                sortText = "Termurah";
                                break;
                            case R.id.action_termahal:
                                sort = 2;
                                sortText = "Termahal";
                                break;
                            case R.id.action_terlaris:
                                sort = 3;
                                sortText = "Terlaris";
                                break;
                        }
                        // From here the steps run for any menu item. The label turns bold, and the
                        // results restart from page 1 when a query is active.
                        isSort = true;
                        buttonSort.setText(fromHtml("<b>"+sortText+"</b>"));
                        page = 1;
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<BarangItem>();
                        barangAdapter = null;
                        if (nospaceq.length() > 0)
                            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                        return true;
                    }
                });
                popup.show();
            }
        });

        buttonHapusPencarian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing null wipes the whole history, so setSearchHistory finds nothing and
                // hides the list.
                dataPref.setPencarian(null);
                setSearchHistory();
            }
        });

        gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CariActivity.this,BarangActivity.class);
                // Reads the tapped item by position from barangItems. This works only while
                // barangItems is the list the grid shows, which every reset keeps true by
                // detaching the adapter before replacing the list.
                i.putExtra("idbarang", barangItems.get(position).getIdbarang());
                i.putExtra("nama", barangItems.get(position).getNama());
                i.putExtra("harga", barangItems.get(position).getHarga());
                i.putExtra("jumlah", barangItems.get(position).getJumlah());
                i.putExtra("berat", barangItems.get(position).getBerat());
                i.putExtra("deskripsi", barangItems.get(position).getDeskripsi());
                i.putExtra("gambar", barangItems.get(position).getGambar());
                i.putExtra("gambar2", barangItems.get(position).getGambar2());
                i.putExtra("gambar3", barangItems.get(position).getGambar3());
                i.putExtra("gambar4", barangItems.get(position).getGambar4());
                i.putExtra("gambar5", barangItems.get(position).getGambar5());
                i.putExtra("harga_lama", barangItems.get(position).getHarga_lama());
                i.putExtra("harga_grosir1", barangItems.get(position).getHargaGrosir1());
                i.putExtra("harga_grosir2", barangItems.get(position).getHargaGrosir2());
                i.putExtra("harga_grosir3", barangItems.get(position).getHargaGrosir3());
                i.putExtra("harga_grosir4", barangItems.get(position).getHargaGrosir4());
                i.putExtra("harga_grosir5", barangItems.get(position).getHargaGrosir5());
                i.putExtra("harga_grosir1_minimal", barangItems.get(position).getHargaGrosir1Minimal());
                i.putExtra("harga_grosir2_minimal", barangItems.get(position).getHargaGrosir2Minimal());
                i.putExtra("harga_grosir3_minimal", barangItems.get(position).getHargaGrosir3Minimal());
                i.putExtra("harga_grosir4_minimal", barangItems.get(position).getHargaGrosir4Minimal());
                i.putExtra("harga_grosir5_minimal", barangItems.get(position).getHargaGrosir5Minimal());
                i.putExtra("link_bukalapak", barangItems.get(position).getLink_bukalapak());
                i.putExtra("link_tokopedia", barangItems.get(position).getLink_tokopedia());
                i.putExtra("link_shopee", barangItems.get(position).getLink_shopee());
                i.putExtra("url", barangItems.get(position).getUrl());

                i.putExtra("variasi1_nama", barangItems.get(position).getVariasi1_nama());
                i.putExtra("variasi1_jumlah", barangItems.get(position).getVariasi1_jumlah());
                i.putExtra("variasi2_nama", barangItems.get(position).getVariasi2_nama());
                i.putExtra("variasi2_jumlah", barangItems.get(position).getVariasi2_jumlah());
                i.putExtra("variasi3_nama", barangItems.get(position).getVariasi3_nama());
                i.putExtra("variasi3_jumlah", barangItems.get(position).getVariasi3_jumlah());
                i.putExtra("variasi4_nama", barangItems.get(position).getVariasi4_nama());
                i.putExtra("variasi4_jumlah", barangItems.get(position).getVariasi4_jumlah());
                i.putExtra("variasi5_nama", barangItems.get(position).getVariasi5_nama());
                i.putExtra("variasi5_jumlah", barangItems.get(position).getVariasi5_jumlah());
                i.putExtra("variasi6_nama", barangItems.get(position).getVariasi6_nama());
                i.putExtra("variasi6_jumlah", barangItems.get(position).getVariasi6_jumlah());
                i.putExtra("variasi7_nama", barangItems.get(position).getVariasi7_nama());
                i.putExtra("variasi7_jumlah", barangItems.get(position).getVariasi7_jumlah());
                i.putExtra("variasi8_nama", barangItems.get(position).getVariasi8_nama());
                i.putExtra("variasi8_jumlah", barangItems.get(position).getVariasi8_jumlah());
                i.putExtra("variasi9_nama", barangItems.get(position).getVariasi9_nama());
                i.putExtra("variasi9_jumlah", barangItems.get(position).getVariasi9_jumlah());
                i.putExtra("variasi10_nama", barangItems.get(position).getVariasi10_nama());
                i.putExtra("variasi10_jumlah", barangItems.get(position).getVariasi10_jumlah());
                i.putExtra("diskon", barangItems.get(position).getDiskon());

                // Request code 101 is the one onActivityResult checks.
                startActivityForResult(i,101);
            }
        });

        gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!noProduct) {
                    // load the next page once the end of the grid is visible
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (!loadingMore&&page<=pages) {
                            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                        }
                    }
                }
            }
        });

        swipeRefreshLayoutGridViewBarang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1 with a new list. The grid lets go of the old
                // list at once, so a tap never indexes the new empty one, and nulling the adapter
                // makes onPostExecute attach a fresh one. This path sends the request even when
                // the query is blank.
                page = 1;
                gridViewBarang.setAdapter(null);
                barangItems = new ArrayList<BarangItem>();
                barangAdapter = null;
                new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
            }
        });

    }
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font default set in onCreate applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 101 with RESULT_OK is handled. The menu is rebuilt, and this activity reports
        // RESULT_OK to its own caller, so a change made on the product screen also reaches the
        // screen that opened this search.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    supportInvalidateOptionsMenu();
                    setResult(RESULT_OK);
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button hides the keyboard before closing, the same as the on-screen back button.
        // The method returns true for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);
                finish();
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Reads the box and stores q even when it is blank, so a later refresh uses whatever was last
     * typed. Only a non-blank query resets the page, list and adapter, sends page 1, records the
     * history and hides the history list.
     */
    public void cari(){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);
        editTextQuery.setFocusable(false);
        q = editTextQuery.getText().toString();
        nospaceq = q.replace(" ", "");
        if(nospaceq.length() > 0) {
            page = 1;
            gridViewBarang.setAdapter(null);
            barangItems = new ArrayList<BarangItem>();
            barangAdapter = null;
            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
            // Sent before the history is saved. The request runs off the main thread and does not
            // wait on this.
            addSearchHistory(q);
            layoutSearchHistory.setVisibility(View.GONE);
        }
    }

    /**
     * One request for one page. onPreExecute and onPostExecute run on the main thread and share
     * the activity's fields with the listeners. Arguments are username, query and page number in
     * that order. Filter and sort values are read from the activity's fields when the request is
     * built.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        @Override
        protected void onPreExecute(){
            // Marks this task as the newest request, so onPostExecute can drop replies from older
            // ones. The spinner is switched on here for requests that did not come from a
            // pull-to-refresh.
            getBarang = this;
            loadingMore = true;
            if(!swipeRefreshLayoutGridViewBarang.isRefreshing())
                swipeRefreshLayoutGridViewBarang.setRefreshing(true);
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", args[0]);
                params.put("q", args[1]);
                params.put("p", args[2]);

                if(isFilter){
                    params.put("min", min);
                    params.put("max", max);
                }

                if(isSort){
                    // s is added only for codes 0 to 3, so any other value of sort sends no sort
                    // order.
                    if(sort == 0)
                        params.put("s", "0");
                    if(sort == 1)
                        params.put("s", "1");
                    if(sort == 2)
                        params.put("s", "2");
                    if(sort == 3)
                        params.put("s", "3");
                }

                JSONObject json = jsonParser.makeHttpRequest("https://api.tokoonline.example/api/client_api_v2/search", "POST", params);
                if (json != null )
                    return json;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            // A new search, filter, sort or refresh sent since this request has its own request
            // running, which owns the list, the page and the loading state.
            if (getBarang != this)
                return;
            // The loading flag and the spinner are cleared before parsing, so a failed or empty
            // reply still lets the user scroll or refresh again.
            loadingMore = false;
            if(swipeRefreshLayoutGridViewBarang.isRefreshing())
                swipeRefreshLayoutGridViewBarang.setRefreshing(false);
            try{
                if(json!=null) {
                    // success and message must both be present. A missing key throws
                    // JSONException, which the catch at the end only logs.
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        noProduct = false;
                        // The page count is taken from every successful reply, so the limit that
                        // onScroll checks follows the server for each page.
                        pages = json.getInt("pages");
                        BarangItem tempBarang = new BarangItem();

                        JSONArray barang = json.getJSONArray("barang");

                        // Every field is read with getString, so a missing key in any item throws
                        // and ends the loop. Items added before that point stay in barangItems.
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
                            tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
                            tempBarang.setHargaGrosir1(c.getString("harga_grosir1"));
                            tempBarang.setHargaGrosir2(c.getString("harga_grosir2"));
                            tempBarang.setHargaGrosir3(c.getString("harga_grosir3"));
                            tempBarang.setHargaGrosir4(c.getString("harga_grosir4"));
                            tempBarang.setHargaGrosir5(c.getString("harga_grosir5"));
                            tempBarang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            tempBarang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            tempBarang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            tempBarang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            tempBarang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            tempBarang.setLink_bukalapak(c.getString("link_bukalapak"));
                            tempBarang.setLink_tokopedia(c.getString("link_tokopedia"));
                            tempBarang.setLink_shopee(c.getString("link_shopee"));
                            tempBarang.setUrl(c.getString("url"));

                            tempBarang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            tempBarang.setVariasi1_nama(c.getString("variasi1_nama"));
                            tempBarang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            tempBarang.setVariasi2_nama(c.getString("variasi2_nama"));
                            tempBarang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            tempBarang.setVariasi3_nama(c.getString("variasi3_nama"));
                            tempBarang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            tempBarang.setVariasi4_nama(c.getString("variasi4_nama"));
                            tempBarang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            tempBarang.setVariasi5_nama(c.getString("variasi5_nama"));
                            tempBarang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            tempBarang.setVariasi6_nama(c.getString("variasi6_nama"));
                            tempBarang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            tempBarang.setVariasi7_nama(c.getString("variasi7_nama"));
                            tempBarang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            tempBarang.setVariasi8_nama(c.getString("variasi8_nama"));
                            tempBarang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            tempBarang.setVariasi9_nama(c.getString("variasi9_nama"));
                            tempBarang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            tempBarang.setVariasi10_nama(c.getString("variasi10_nama"));
                            tempBarang.setDiskon(c.getString("diskon"));

                            // This appends to the current list. A reply to a request sent before
                            // the last reset has already returned above, so results from an older
                            // query are not mixed in.
                            barangItems.add(tempBarang);
                        }

                        // A null adapter means a reset happened, so a new adapter is bound to the
                        // new list. Otherwise the existing adapter is given the list and
                        // refreshed, which keeps the scroll position while a page is appended.
                        if (barangAdapter == null) {
                            barangAdapter = new BarangAdapter(CariActivity.this, barangItems);
                            gridViewBarang.setAdapter(barangAdapter);
                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }
                        // Advanced only after a successful page, so a failed request retries the
                        // same page on the next scroll to the bottom.
                        page = page + 1;
                    } else {
                        // Shows the server's message and stops loading on scroll until a later
                        // search, filter, sort or refresh succeeds.
                        noProduct = true;
                        Toast.makeText(CariActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the history as one JSON object keyed by the query text, each value being {"q":
     * query}. It copies every entry except one equal to the query and then adds the query last, so
     * a repeated search moves to the end instead of being stored twice. Example: stored a, b;
     * searching a leaves b, a.
     */
    public void addSearchHistory(String query){
        JSONObject jsonPencarian = null;
        JSONObject tempJson = new JSONObject();

        try {
            tempJson.put("q",query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try{
            // With no stored string the history starts as an empty object.
            if(dataPref.getPencarian()==null)
                jsonPencarian = new JSONObject();
            else
                jsonPencarian = new JSONObject(dataPref.getPencarian());

            JSONObject items;
            String key;
            JSONObject newJson = new JSONObject();
            Iterator<String> iterator = jsonPencarian.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                items = jsonPencarian.getJSONObject(key);
                // Copies are re-keyed by their own q value, so the key always matches the query
                // text.
                if(!items.getString("q").equals(query))
                    newJson.put(items.getString("q"),items);
            }

            newJson.put(query,tempJson);

            jsonPencarian = newJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Writes the whole rebuilt object back, replacing the stored string.
        dataPref.setPencarian(jsonPencarian.toString());

    }

    /**
     * Reads the stored JSON, collects every entry's q in key iteration order and reverses that
     * order. When insertion order is kept, the query added last by addSearchHistory comes first.
     * The list is shown only when it holds at least one entry and is hidden when the store is null
     * or empty.
     */
    public void setSearchHistory(){
        JSONObject jsonPencarian = null;
        try {
            if(dataPref.getPencarian()!=null) {
                jsonPencarian = new JSONObject(dataPref.getPencarian());

                JSONObject items;
                String key;
                Iterator<String> iterator = jsonPencarian.keys();
                listSearchHistory = new ArrayList<>();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    items = jsonPencarian.getJSONObject(key);
                    listSearchHistory.add(items.getString("q"));
                }
                // Example: stored in the order a, b, c, the list shows c, b, a.
                Collections.reverse(listSearchHistory);

                if (!listSearchHistory.isEmpty()) {
                    final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.
                            simple_list_item_1, listSearchHistory);
                    // A new adapter is bound on each call, so clearing or reloading the history
                    // never shows stale rows.
                    listViewSearchHistory.setAdapter(adapter);
                    layoutSearchHistory.setVisibility(View.VISIBLE);
                }
                else{
                    layoutSearchHistory.setVisibility(View.GONE);
                }
            }
            else{
                layoutSearchHistory.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
