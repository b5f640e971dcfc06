/*
 * Shows the shopping cart stored by Cart, checks stock with the server, and starts checkout.
 * getBarang parses the saved cart JSON into barangItems, totals subtotal and weight, and rebuilds
 * the list with a totals footer. Tapping a row opens a dialog that either removes the item through
 * removeBarang or reopens BarangActivity for it. GetStock runs once at startup, removes each item
 * the server reports, and may show a notice about stock changes. The finish button sends the user
 * to login, to GetVoucher when a voucher code was typed, or straight to PengirimanActivity or
 * OrderActivity, depending on the store type and the weight.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen state lives in fields, so getBarang, removeBarang and both AsyncTasks all read and update
 * the same list, totals and cart JSON.
 */
public class KeranjangActivity extends AppCompatActivity {

    ListView listViewKeranjang;
    LinearLayout layoutNavigasi;
    LinearLayout layoutVoucher;
    LinearLayout layoutInputVoucher;
    LinearLayout layoutSelectVoucher;
    Button buttonBelanja;
    Button buttonSelesai;
    Button buttonSelectVoucher;

    /**
     * Holds the cart as most recently parsed by getBarang or removeBarang; each call re-reads it
     * from Cart rather than trusting this copy.
     */
    JSONObject cartJson;
    DataPref dataPref;
    View viewTotal;
    Cart cart;

    KeranjangAdapter keranjangAdapter;
    /**
     * Replaced with a new list on every non-empty getBarang call; the row click listener reads
     * whichever list is current, so row positions match the adapter built from it.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    /**
     * Total weight in grams and total price of the cart; getBarang resets and recomputes both, and
     * the checkout branches read them to choose the next screen and fill its extras.
     */
    int weight = 0;
    int subtotal = 0;

    EditText editTextVoucher;
    CheckBox checkBoxVoucher;
    /**
     * Set from the voucher field only when the finish button is pressed, and passed to GetVoucher
     * as its second argument.
     */
    String kodevoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font here; attachBaseContext wraps the context so Calligraphy can apply
        // this font to inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath).build());

        setContentView(R.layout.activity_keranjang);

        dataPref = new DataPref(this);

        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed, and the same string is parsed again for the status bar and the bottom bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Keranjang Belanja");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // This second setTitle replaces the plain title set just above with the value returned by
        // CustomActionBar.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Keranjang Belanja"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar uses a darker shade of the theme colour
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Scales each channel to 70 percent and truncates; for example, a theme colour of
            // rgb(200, 100, 50) gives a status bar of rgb(140, 70, 35).
            int color = Color.rgb((int) (r*0.7),(int) (g*0.7),(int) (b*0.7));
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        cart = new Cart(this);

        listViewKeranjang = (ListView)findViewById(R.id.listViewKeranjang);
        layoutNavigasi = (LinearLayout)findViewById(R.id.layoutNavigasi);
        layoutVoucher = (LinearLayout)findViewById(R.id.layoutVoucher);

        // The layout must give layoutNavigasi a shape background, or this cast throws
        // ClassCastException; recolouring it keeps the drawable's shape and only changes the fill.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutNavigasi.getBackground() ;

        gradientDrawable.setColor(Color.parseColor(dataPref.getColor())) ;

        LayoutInflater inflater = getLayoutInflater();
        // Inflated once with no parent and reused as the list footer; getBarang detaches it and
        // reattaches it on each rebuild.
        viewTotal = inflater.inflate(R.layout.layout_total, null);

        editTextVoucher = (EditText)findViewById(R.id.editTextVoucher);
        checkBoxVoucher = (CheckBox)findViewById(R.id.checkBoxVoucher);
        layoutInputVoucher = (LinearLayout)findViewById(R.id.layoutInputVoucher);
        layoutSelectVoucher = (LinearLayout)findViewById(R.id.layoutSelectVoucher);

        buttonSelectVoucher = (Button)findViewById(R.id.buttonSelectVoucher);
        buttonSelectVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(KeranjangActivity.this, VoucherActivity.class);
                i.putExtra("voucher_select", true);
                // Request code 105 is the one onActivityResult handles to copy the chosen voucher
                // code into the field.
                startActivityForResult(i, 105);
            }
        });

        checkBoxVoucher.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking shows the code field, focuses it and opens the keyboard. Unchecking
                // hides the field and clears its text, so the finish button then takes the
                // no-voucher path.
                if(isChecked){
                    editTextVoucher.setVisibility(View.VISIBLE);
                    layoutInputVoucher.setVisibility(View.VISIBLE);

                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextVoucher, 0);

                }else{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);

                    editTextVoucher.setVisibility(View.GONE);
                    layoutInputVoucher.setVisibility(View.GONE);

                    editTextVoucher.setText("");
                }
            }
        });

        // Fills the list before the stock check starts, so the user sees the cart while GetStock
        // is still running.
        getBarang();

        // Only a null cart skips the stock request; an empty "{}" cart still sends one, although
        // getBarang has already started MainFragmentActivity.
        if (cart.getCartJson() != null) {
            new GetStock().execute();
        }

        listViewKeranjang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Uses the position to index barangItems; the footer is added as not selectable,
                // so taps on it do not reach this listener.
                showPopUp(barangItems.get(position).getIdbarang(),
                        barangItems.get(position).getIdvariasi(),
                        barangItems.get(position).getNama(),
                        barangItems.get(position).getHarga(),
                        barangItems.get(position).getGambar());
            }
        });

        buttonBelanja = (Button)findViewById(R.id.buttonBelanja);
        buttonSelesai = (Button)findViewById(R.id.buttonSelesai);
        buttonSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Guests are sent to LoginActivity with "to" set to 2; only logged-in users reach
                // the voucher check or checkout.
                if(dataPref.isLoggedIn()) {
                    kodevoucher = editTextVoucher.getText().toString();
                    // Any text other than an empty string or a single space is sent to the server
                    // for checking; the checkout screen opens only after the user confirms the
                    // voucher in GetVoucher's dialog.
                    if(!kodevoucher.equals("") && !kodevoucher.equals(" ") && !kodevoucher.equals(null)) {
                        new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
                    }else{
                        // Store type 0 with a positive weight goes to PengirimanActivity with the
                        // weight and subtotal. The voucher extras are an empty id and "0" for
                        // type, amount and minimum.
                        if (dataPref.getJenis()==0 && weight > 0) {
                            Intent i = new Intent(KeranjangActivity.this,PengirimanActivity.class);
                            i.putExtra("berat", weight);
                            i.putExtra("harga", subtotal);
                            String idvoucher = "", jenisvoucher = "0", besarvoucher = "0", minimalvoucher = "0";
                            i.putExtra("idvoucher", idvoucher);
                            i.putExtra("jenisvoucher", jenisvoucher);
                            i.putExtra("besarvoucher", besarvoucher);
                            i.putExtra("minimal", minimalvoucher);
                            startActivity(i);
                        }else if(dataPref.getJenis()==0 &&  weight==0 || dataPref.getJenis()==1){
                            Intent i = new Intent(KeranjangActivity.this, OrderActivity.class);
                            // With no shipping step, OrderActivity receives the member's name and
                            // phone from DataPref. The address, courier and region extras all
                            // carry this same literal, and the shipping cost is "0".
                            String ongkir_name = "e";
                            i.putExtra("ongkir_name", ongkir_name);
                            i.putExtra("ongkir_price", "0");
                            i.putExtra("nama", dataPref.getMemberNama());
                            i.putExtra("telepon", dataPref.getMemberTelepon());
                            i.putExtra("alamat", ongkir_name);
                            i.putExtra("kodepos", ongkir_name);
                            i.putExtra("keterangan", "");
                            i.putExtra("kecamatan", ongkir_name);
                            i.putExtra("kota", ongkir_name);
                            i.putExtra("provinsi", ongkir_name);
                            i.putExtra("destination", ongkir_name);
                            // Weight is sent as a String here, while PengirimanActivity receives
                            // it as an int under the key "berat".
                            i.putExtra("weight", String.valueOf(weight));
                            i.putExtra("kurir", ongkir_name);
                            i.putExtra("ongkir", "0");

                            i.putExtra("latitude", "");
                            i.putExtra("longitude", "");
                            i.putExtra("jarak", "");
                            i.putExtra("lokasi", "");

                            String idvoucher = "", jenisvoucher = "0", besarvoucher = "0", minimalvoucher = "0";
                            i.putExtra("idvoucher", idvoucher);
                            i.putExtra("jenisvoucher", jenisvoucher);
                            i.putExtra("besarvoucher", besarvoucher);
                            i.putExtra("minimal", minimalvoucher);

                            i.putExtra("dropship", "0");
                            i.putExtra("dropship_nama", "");
                            i.putExtra("dropship_keterangan", "");

                            startActivity(i);
                        }
                    }
                }else {
                    Intent i = new Intent(KeranjangActivity.this, LoginActivity.class);
                    i.putExtra("to", 2);
                    startActivity(i);
                }
            }
        });

        buttonBelanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(KeranjangActivity.this, MainFragmentActivity.class);
                // NEW_TASK together with CLEAR_TASK starts MainFragmentActivity in a fresh task
                // and closes every activity in the current one, including this cart.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font set in onCreate to
        // every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds the list from the cart stored in Cart. It is called at startup and again after each
     * removal, so it must reset the totals and the footer before adding anything.
     */
    public void getBarang(){
        // Removes the footer first so repeated calls never add it twice. Clearing the adapter lets
        // the footer be re-added before the new adapter is set.
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);

        // Reset before parsing so the totals describe only the current cart, not the sum of every
        // rebuild.
        subtotal = 0; weight = 0;
        try{
            // A null cart or the exact string "{}" counts as empty and leads to the branch that
            // returns to MainFragmentActivity. Any other string must parse as a JSON object, or
            // the JSONException is only printed.
            if(cart.getCartJson()!=null && !cart.getCartJson().equals("{}")){
                cartJson = new JSONObject(cart.getCartJson());
                barangItems = new ArrayList<>();
                Iterator<String> iterator = cartJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject items =  cartJson.getJSONObject(key);
                    BarangItem barangItem = new BarangItem();
                    barangItem.setIdbarang(items.getString("idbarang"));
                    barangItem.setIdvariasi(items.getString("variasi_id"));
                    barangItem.setNama(items.getString("nama"));
                    barangItem.setHarga(items.getString("harga"));
                    barangItem.setGambar(items.getString("gambar"));
                    barangItem.setBerat(items.getString("berat"));
                    barangItem.setQty(items.getString("qty"));
                    // Rows are built as not editable; quantity changes go through BarangActivity
                    // from the row dialog.
                    barangItem.setEditable(false);
                    barangItems.add(barangItem);

                    // Price and weight are stored as strings, so each is parsed per item. For two
                    // items at harga "15000" and berat "250", this adds 30000 to the subtotal and
                    // 500 to the weight. A non-numeric value throws NumberFormatException, which
                    // the JSONException handler does not catch.
                    subtotal += Integer.parseInt(items.getString("harga")) * Integer.parseInt(items.getString("qty"));
                    weight += Integer.parseInt(items.getString("qty")) * Integer.parseInt(items.getString("berat"));
                }

                Rupiah rupiah = new Rupiah();
                LinearLayout layoutShipment = (LinearLayout)viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = (TextView)viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = (TextView)viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = (TextView)viewTotal.findViewById(R.id.textViewShipment);
                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);
                // The weight label is shown only for store type 0 with a non-zero weight; the
                // check below hides it whenever the weight is 0, whatever the type.
                textViewBerat.setText("Berat "+weight+" gram");

                if(dataPref.getJenis()==0){
                    textViewBerat.setVisibility(View.VISIBLE);
                }else{
                    textViewBerat.setVisibility(View.GONE);
                }
                if(weight==0){
                    textViewBerat.setVisibility(View.GONE);
                }
                textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));
                // Passing false makes the totals footer unselectable, so tapping it does not
                // trigger the row click listener.
                listViewKeranjang.addFooterView(viewTotal, null, false);

                keranjangAdapter = new KeranjangAdapter(this, barangItems);
                listViewKeranjang.setAdapter(keranjangAdapter);
            }else{
                Toast.makeText(this, "Keranjang Belanja Kosong", Toast.LENGTH_LONG).show();
                Intent i = new Intent(this, MainFragmentActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The ids are final so the button listeners can use them after this method returns. Name,
     * price and image are only displayed.
     */
    public void showPopUp(final String idbarang, final String idvariasi, String nama, String harga, String gambar){
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.layout_edit_keranjang, null);
        dialogBuilder.setView(dialogView);

        // The dialog is created before the listeners are attached so that each button can dismiss
        // it.
        final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();

        TextView textViewNama = (TextView)dialogView.findViewById(R.id.textViewNama);
        TextView textViewHarga = (TextView)dialogView.findViewById(R.id.textViewHarga);
        Button buttonHapus = (Button)dialogView.findViewById(R.id.buttonHapus);
        Button buttonEdit = (Button)dialogView.findViewById(R.id.buttonEdit);
        ImageView imageViewGambar = (ImageView)dialogView.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is rewritten and the list rebuilt before the dialog closes; if this was
                // the last item, getBarang starts MainFragmentActivity.
                removeBarang(idbarang, idvariasi);
                dialog.dismiss();
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(KeranjangActivity.this, BarangActivity.class);
                i.putExtra("idbarang", idbarang);
                i.putExtra("variasi_id", idvariasi);
                startActivity(i);
                // Finishing removes the cart screen, so leaving BarangActivity does not return to
                // a list built before the edit.
                finish();
            }
        });

        Rupiah rupiah = new Rupiah();
        textViewNama.setText(nama);
        textViewHarga.setText(rupiah.toRupiah(harga));
        // Picasso loads the image asynchronously and shows the blank drawable until the image
        // arrives.
        Picasso.with(this).load(gambar).placeholder(R.drawable.blank).into(imageViewGambar);

        dialog.show();
    }

    /**
     * Rewrites the stored cart without the entry matching both ids, then rebuilds the list.
     * GetStock calls this once for each item the server reports.
     */
    public void removeBarang(String idbarang, String idvariasi){
        try {
            if(cart.getCartJson()!=null) {
                cartJson = new JSONObject(cart.getCartJson());
                JSONObject newJson = new JSONObject();

                // rebuild the cart without the matching item/variation
                Iterator<String> iterator = cartJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject items = cartJson.getJSONObject(key);
                    // An item is kept if either id differs, so only an entry matching both the
                    // product id and the variation id is dropped. Other variations of the same
                    // product stay.
                    if(!(items.getString("idbarang").equals(idbarang)) || !(items.getString("variasi_id").equals(idvariasi))){
                        // Kept entries are stored under product id, the letter v, then variation
                        // id; for example, product "12" with variation "3" gets the key "12v3",
                        // whatever key it had before.
                        newJson.put(items.getString("idbarang")+"v"+items.getString("variasi_id"), items);
                    }
                }

                // Saving before getBarang matters, because getBarang reads the cart back from Cart
                // rather than from newJson.
                cart.setCartJson(newJson.toString());
                getBarang();
                // Gives RESULT_OK to any activity that started this one for a result, after at
                // least one removal.
                setResult(RESULT_OK);
            }else{
                Toast.makeText(this, "KOSONG", Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the username and the raw cart JSON to the stock endpoint. When success is 1, every
     * entry in "barang" is removed from the cart, and "updated" equal to "1" adds a dialog showing
     * "updated_message".
     */
    class GetStock extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                // The whole stored cart string is sent as the "data" parameter, keyed exactly as
                // it is in Cart.
                params.put("data", cart.getCartJson());

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop.example/api/client_api_v2/check_stock","POST", params);

                if(json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A non-cancelable progress dialog is shown in onPreExecute and closed here, before
            // the result is handled, whether or not the request succeeded.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            if(json!=null){
                try{
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if(success==1){
                        JSONArray barang = json.getJSONArray("barang");
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
                            // Each removal re-reads, rewrites and re-renders the cart, so n listed
                            // items cause n full rebuilds. A JSONException on a later entry stops
                            // the loop after the earlier removals.
                            removeBarang(c.getString("idbarang"), c.getString("variasi_id"));
                        }
                        // getString throws JSONException if "updated" is missing, so a successful
                        // reply without that key skips the dialog through the catch block.
                        if(json.getString("updated").equals("1")){
                            showDialogStock(json.getString("updated_message"));
                        }
                    }else{
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(KeranjangActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A cancelable dialog showing the server's stock message; its only button just dismisses it.
     */
    public void showDialogStock(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Perubahan Stok");
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Mengerti",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Checks a voucher code for a user; execute takes the username first and the code second. On
     * success the user confirms in a dialog, and checkout then starts with the voucher's fields.
     */
    class GetVoucher extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher.");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // args must contain at least two values; execute is called with (username,
                // kodevoucher).
                params.put("username", args[0]);
                params.put("kodevoucher", args[1]);

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop.example/api/client_api_v2/get_voucher","POST", params);

                if(json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            if(json!=null){
                try{
                    // success, message and the six voucher fields must all be present, or
                    // getString or getInt throws, and the catch block only prints the error.
                    final int success = json.getInt("success");
                    String message = json.getString("message");

                    if(success==1){
                        final String keteranganvoucher = json.getString("keterangan");
                        final String idvoucher = json.getString("idvoucher");
                        final String jenisvoucher = json.getString("jenisvoucher");
                        final String besarvoucher = json.getString("besarvoucher");
                        final String minimalvoucher = json.getString("minimal");
                        final String maksimalvoucher = json.getString("maksimal");

                        final AlertDialog alertDialog = new AlertDialog.Builder(KeranjangActivity.this).create();
                        // The dialog cannot be cancelled, so the user must choose Oke to continue
                        // to checkout or Batal to stay on the cart.
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n"+keteranganvoucher);

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oke",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        //INTENT AND PASS DATA TO CHECKOUT
                                        if (dataPref.getJenis()==0 && weight > 0) {
                                            // Uses the same routing as the no-voucher path on the
                                            // finish button, reading weight and subtotal when Oke
                                            // is tapped and passing the voucher's id, type,
                                            // amount, minimum and "maksimal".
                                            Intent i = new Intent(KeranjangActivity.this,PengirimanActivity.class);
                                            i.putExtra("berat", weight);
                                            i.putExtra("harga", subtotal);
                                            i.putExtra("idvoucher", idvoucher);
                                            i.putExtra("jenisvoucher", jenisvoucher);
                                            i.putExtra("besarvoucher", besarvoucher);
                                            i.putExtra("minimal", minimalvoucher);
                                            i.putExtra("maksimal", maksimalvoucher);
                                            startActivity(i);
                                        }else if(dataPref.getJenis()==0 &&  weight==0 || dataPref.getJenis()==1){
                                            Intent i = new Intent(KeranjangActivity.this, OrderActivity.class);
                                            String ongkir_name = "e";
                                            i.putExtra("ongkir_name", ongkir_name);
                                            i.putExtra("ongkir_price", "0");
                                            i.putExtra("nama", dataPref.getMemberNama());
                                            i.putExtra("telepon", dataPref.getMemberTelepon());
                                            i.putExtra("alamat", ongkir_name);
                                            i.putExtra("kodepos", ongkir_name);
                                            i.putExtra("keterangan", "");
                                            i.putExtra("kecamatan", ongkir_name);
                                            i.putExtra("kota", ongkir_name);
                                            i.putExtra("provinsi", ongkir_name);
                                            i.putExtra("destination", ongkir_name);
                                            i.putExtra("weight", String.valueOf(weight));
                                            i.putExtra("kurir", ongkir_name);
                                            i.putExtra("ongkir", "0");

                                            i.putExtra("latitude", "");
                                            i.putExtra("longitude", "");
                                            i.putExtra("jarak", "");
                                            i.putExtra("lokasi", "");

                                            i.putExtra("idvoucher", idvoucher);
                                            i.putExtra("jenisvoucher", jenisvoucher);
                                            i.putExtra("besarvoucher", besarvoucher);
                                            i.putExtra("minimal", minimalvoucher);
                                            i.putExtra("maksimal", maksimalvoucher);

                                            i.putExtra("dropship", "0");
                                            i.putExtra("dropship_nama", "");
                                            i.putExtra("dropship_keterangan", "");

                                            startActivity(i);
                                        }
                                    }
                                });

                        // Batal only closes the dialog; the code stays in the field, so pressing
                        // the finish button checks it again.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });

                        alertDialog.show();

                    }else{
                        // Server-side rejections arrive with success other than 1, and their
                        // message is shown as a toast; the cart is left unchanged.
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(KeranjangActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button has an action, which finishes the screen. Every item, handled or not,
        // returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 105, from the voucher picker, is handled. On RESULT_OK the returned
        // "kodevoucher" replaces the field's text and the cursor moves to its end, even if the
        // checkbox left the field hidden.
        switch(requestCode) {
            case (105):
            {
                if (resultCode == RESULT_OK) {
                    editTextVoucher.setText(data.getStringExtra("kodevoucher"));
                    editTextVoucher.setSelection(editTextVoucher.getText().length());
                }
                break;
            }
        }
    }
}
