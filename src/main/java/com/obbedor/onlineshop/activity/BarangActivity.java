/*
 * Product detail screen that takes the product either from intent extras, which buka puts for
 * every key in FIELDS, or, when only an id came, from a get_product request. Either way the
 * product ends up in the shared barang object, and tampilkan draws it: images, price,
 * struck-through old price, wholesale tiers, variation radio buttons and link buttons. beli merges
 * the chosen quantity into the cart JSON kept by Cart, under the key idbarang + "v" + variation
 * number, and checks the total against stock. favorit toggles the product in the favorites JSON
 * kept by DataPref. harga picks the wholesale unit price for a quantity.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BarangActivity extends AppCompatActivity {

    // the product extras the grids put, named as get_product's fields
    static final ArrayList<String> FIELDS = new ArrayList<>(Arrays.asList("idbarang", "nama", "harga", "jumlah",
            "berat", "deskripsi", "gambar", "gambar2", "gambar3", "gambar4", "gambar5", "harga_lama",
            "link_bukalapak", "link_tokopedia", "link_shopee", "url"));
    static {
        // Adds the five wholesale price and minimum pairs, e.g. harga_grosir2 and
        // harga_grosir2_minimal.
        for (int n = 1; n <= 5; n++) {
            FIELDS.add("harga_grosir" + n);
            FIELDS.add("harga_grosir" + n + "_minimal");
        }
        // Adds the ten variation name and stock pairs, from variasi1_nama to variasi10_jumlah, for
        // 46 keys in all.
        for (int n = 1; n <= 10; n++) {
            FIELDS.add("variasi" + n + "_nama");
            FIELDS.add("variasi" + n + "_jumlah");
        }
    }

    DataPref dataPref;
    Cart cart;
    /**
     * The product as a JSON object of string values; it is read by tampilkan, harga, beli and
     * favorit.
     */
    JSONObject barang;
    /**
     * Set in tampilkan when any variation has a name, even one out of stock; beli then requires a
     * picked variation.
     */
    boolean adaVariasi;
    LinearLayout layoutBarang, layoutLoading, layoutGambar, layoutGrosir, layoutVariasi;
    TextView textViewNama, textViewHarga, textViewHargaLama, textViewStok, textViewBerat, textViewGrosir, textViewDeskripsi;
    RadioGroup radioGroupVariasi;
    EditText editTextQty;
    Button buttonBukalapak, buttonTokopedia, buttonShopee, buttonFavorit, buttonBeli;

    /** The product screen for a product of a grid, with every field as an extra. */
    static Intent buka(Context context, JSONObject barang) {
        Intent i = new Intent(context, BarangActivity.class);
        // optString gives "" for a missing key, so every key gets an extra; "nama" is then never
        // null, which sends onCreate down the extras path.
        for (String key : FIELDS) i.putExtra(key, barang.optString(key));
        return i;
    }

    /** A grid item (what BarangAdapter shows) from a product object. */
    static BarangItem item(JSONObject barang) {
        // Only the five fields a grid item shows are copied.
        BarangItem item = new BarangItem();
        item.setIdbarang(barang.optString("idbarang"));
        item.setNama(barang.optString("nama"));
        item.setHarga(barang.optString("harga"));
        item.setHarga_lama(barang.optString("harga_lama"));
        item.setGambar(barang.optString("gambar"));
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_barang);
        dataPref = new DataPref(this);
        cart = new Cart(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each channel is scaled to 70% and truncated, e.g. green 100 becomes 70, for a darker
            // status bar.
            int col = Color.parseColor(dataPref.getColor());
            col = Color.rgb((int) (Color.red(col) * 0.7), (int) (Color.green(col) * 0.7), (int) (Color.blue(col) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Detail Produk"));

        layoutBarang = (LinearLayout) findViewById(R.id.layoutBarang);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutGambar = (LinearLayout) findViewById(R.id.layoutGambar);
        layoutGrosir = (LinearLayout) findViewById(R.id.layoutGrosir);
        layoutVariasi = (LinearLayout) findViewById(R.id.layoutVariasi);
        textViewNama = (TextView) findViewById(R.id.textViewNama);
        textViewHarga = (TextView) findViewById(R.id.textViewHarga);
        textViewHargaLama = (TextView) findViewById(R.id.textViewHargaLama);
        textViewStok = (TextView) findViewById(R.id.textViewStok);
        textViewBerat = (TextView) findViewById(R.id.textViewBerat);
        textViewGrosir = (TextView) findViewById(R.id.textViewGrosir);
        textViewDeskripsi = (TextView) findViewById(R.id.textViewDeskripsi);
        radioGroupVariasi = (RadioGroup) findViewById(R.id.radioGroupVariasi);
        editTextQty = (EditText) findViewById(R.id.editTextQty);
        buttonBukalapak = (Button) findViewById(R.id.buttonBukalapak);
        buttonTokopedia = (Button) findViewById(R.id.buttonTokopedia);
        buttonShopee = (Button) findViewById(R.id.buttonShopee);
        buttonFavorit = (Button) findViewById(R.id.buttonFavorit);
        buttonBeli = (Button) findViewById(R.id.buttonBeli);
        buttonBeli.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        buttonBeli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beli();
            }
        });
        buttonFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorit();
            }
        });

        Intent i = getIntent();
        // A "nama" extra means the full product came with the intent; otherwise only idbarang is
        // expected.
        if (i.getStringExtra("nama") != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            for (String key : FIELDS) {
                // Extras are strings, so the rebuilt object holds string values, the same as the
                // optString reads elsewhere expect.
                if (i.getStringExtra(key) != null) data.put(key, i.getStringExtra(key));
            }
            barang = new JSONObject(data);
            tampilkan();
        } else {
            // only the id came (links, deep links, the cart's edit): the product is loaded
            layoutBarang.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.VISIBLE);
            // The username and the product id become args[0] and args[1] of GetBarang.
            new GetBarang().execute(dataPref.getUsername(), i.getStringExtra("idbarang"));
        }
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only Up closes the screen.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    public void tampilkan() {
        Rupiah rupiah = new Rupiah();
        // 240 dp in pixels, e.g. density 2.0 gives a 480 by 480 pixel square per image.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        for (String key : new String[]{"gambar", "gambar2", "gambar3", "gambar4", "gambar5"}) {
            // Empty image fields are skipped, so zero to five images are added.
            if (!barang.optString(key).equals("")) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(this).load(barang.optString(key)).placeholder(R.drawable.blank).into(imageView);
                layoutGambar.addView(imageView);
            }
        }
        textViewNama.setText(barang.optString("nama"));
        textViewHarga.setText(rupiah.toRupiah(barang.optString("harga")));
        String hargaLama = barang.optString("harga_lama");
        // An empty or "0" old price leaves the view as the layout has it; any other value is shown
        // struck through.
        if (!hargaLama.equals("") && !hargaLama.equals("0")) {
            textViewHargaLama.setText(rupiah.toRupiah(hargaLama));
            textViewHargaLama.setPaintFlags(textViewHargaLama.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewHargaLama.setVisibility(View.VISIBLE);
        }
        textViewStok.setText("Stok: " + barang.optString("jumlah"));
        textViewBerat.setText("Berat: " + barang.optString("berat") + " gram");
        textViewDeskripsi.setText(barang.optString("deskripsi"));

        String grosir = "";
        for (int n = 1; n <= 5; n++) {
            if (!barang.optString("harga_grosir" + n).equals("")) {
                // Tiers with a price are joined by newlines, e.g. harga_grosir1 9000 with minimum
                // 10 gives "Beli 10 atau lebih: " plus the Rupiah text of 9000 and " /pcs".
                grosir += (grosir.equals("") ? "" : "\n") + "Beli " + barang.optString("harga_grosir" + n + "_minimal")
                        + " atau lebih: " + rupiah.toRupiah(barang.optString("harga_grosir" + n)) + " /pcs";
            }
        }
        textViewGrosir.setText(grosir);
        layoutGrosir.setVisibility(grosir.equals("") ? View.GONE : View.VISIBLE);

        // a variation's button id is its number, the variasi_id of the cart line
        for (int n = 1; n <= 10; n++) {
            String nama = barang.optString("variasi" + n + "_nama");
            if (nama.equals("")) continue;
            adaVariasi = true;
            // A variation with zero stock still counts toward adaVariasi but gets no button, so it
            // cannot be picked.
            if (Integer.parseInt(barang.optString("variasi" + n + "_jumlah")) > 0) {
                RadioButton radioButton = new RadioButton(this);
                // Ids run from 1 to 10 and never meet -1, the RadioGroup value for nothing
                // checked.
                radioButton.setId(n);
                radioButton.setText(nama + " (stok " + barang.optString("variasi" + n + "_jumlah") + ")");
                radioGroupVariasi.addView(radioButton);
            }
        }
        layoutVariasi.setVisibility(adaVariasi ? View.VISIBLE : View.GONE);
        String variasiId = getIntent().getStringExtra("variasi_id");
        // A variasi_id extra is preselected only if its button exists, that is, if that variation
        // still has stock.
        if (variasiId != null && radioGroupVariasi.findViewById(Integer.parseInt(variasiId)) != null) {
            radioGroupVariasi.check(Integer.parseInt(variasiId));
        }

        setLink(buttonBukalapak, barang.optString("link_bukalapak"));
        setLink(buttonTokopedia, barang.optString("link_tokopedia"));
        setLink(buttonShopee, barang.optString("link_shopee"));
        // The label follows whether this idbarang is already a key in the favorites.
        buttonFavorit.setText(getFavorit().has(barang.optString("idbarang")) ? "Hapus Favorit" : "Favoritkan");
    }

    void setLink(Button button, final String link) {
        // An empty link hides the button; the listener is attached either way.
        button.setVisibility(link.equals("") ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    /** The unit price for qty: the wholesale tier with the highest minimum reached, else harga. */
    String harga(int qty) {
        // Tiers with an empty price or minimum are skipped, and a tie on the minimum keeps the
        // earlier tier because of the strict >. Example with tiers (minimum 5, 9000) and (minimum
        // 10, 8000): qty 3 gives harga, qty 7 gives 9000 and qty 12 gives 8000, whatever the tier
        // order.
        String harga = barang.optString("harga");
        int minimal = 0;
        for (int n = 1; n <= 5; n++) {
            String min = barang.optString("harga_grosir" + n + "_minimal");
            if (barang.optString("harga_grosir" + n).equals("") || min.equals("")) continue;
            if (Integer.parseInt(min) <= qty && Integer.parseInt(min) > minimal) {
                minimal = Integer.parseInt(min);
                harga = barang.optString("harga_grosir" + n);
            }
        }
        return harga;
    }

    /** Adds the picked quantity to the cart line idbarang + "v" + variasi_id. */
    public void beli() {
        // -1 when no variation is checked.
        int variasi = radioGroupVariasi.getCheckedRadioButtonId();
        if (adaVariasi && variasi == -1) {
            Toast.makeText(this, "Pilih variasi terlebih dahulu", Toast.LENGTH_SHORT).show();
            return;
        }
        String jumlah = editTextQty.getText().toString();
        // An empty quantity field counts as 0 and is rejected with the next check.
        int qty = jumlah.equals("") ? 0 : Integer.parseInt(jumlah);
        if (qty < 1) {
            Toast.makeText(this, "Masukkan jumlah barang", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no variations the line uses "0", e.g. product "12" gives key "12v0", and variation
        // 3 gives "12v3".
        String variasiId = adaVariasi ? String.valueOf(variasi) : "0";
        // Stock comes from the chosen variation's count, or from jumlah when the product has no
        // variations.
        int stok = Integer.parseInt(barang.optString(adaVariasi ? "variasi" + variasi + "_jumlah" : "jumlah"));
        try {
            // No stored cart yet means starting from an empty object.
            JSONObject json = cart.getCartJson() == null ? new JSONObject() : new JSONObject(cart.getCartJson());
            String key = barang.optString("idbarang") + "v" + variasiId;
            // the same product and variation again: one line with the quantities added
            if (json.has(key)) qty += Integer.parseInt(json.getJSONObject(key).getString("qty"));
            // The check uses the combined quantity: 4 in the cart plus 3 more against a stock of 6
            // gives 7 > 6, a toast, and an unchanged cart.
            if (qty > stok) {
                Toast.makeText(this, "Stok tidak mencukupi, stok tersedia " + stok, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject item = new JSONObject();
            item.put("idbarang", barang.optString("idbarang"));
            item.put("variasi_id", variasiId);
            // The variation name is appended to the product name, e.g. "Kaos (Merah)".
            item.put("nama", barang.optString("nama")
                    + (adaVariasi ? " (" + barang.optString("variasi" + variasi + "_nama") + ")" : ""));
            // The unit price is worked out for the whole new quantity, so adding items that reach
            // a wholesale tier reprices the whole line.
            item.put("harga", harga(qty));
            item.put("qty", String.valueOf(qty));
            item.put("berat", barang.optString("berat"));
            item.put("gambar", barang.optString("gambar"));
            // put replaces any earlier line with the same key, so one line is kept per product and
            // variation.
            json.put(key, item);
            cart.setCartJson(json.toString());
            // A caller that started this screen for a result learns that the cart changed.
            setResult(RESULT_OK);
            Toast.makeText(this, "Barang ditambahkan ke keranjang", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The kept products: one JSON object, product objects keyed by idbarang, oldest first. */
    JSONObject getFavorit() {
        try {
            // A stored string that does not parse is logged and yields an empty object.
            if (dataPref.getFavorit() != null) return new JSONObject(dataPref.getFavorit());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Toggles this product in the favorites and writes the whole object back, then updates the
     * button label from the result.
     */
    public void favorit() {
        JSONObject favorit = getFavorit();
        String idbarang = barang.optString("idbarang");
        try {
            if (favorit.has(idbarang)) {
                favorit.remove(idbarang);
                Toast.makeText(this, "Dihapus dari favorit", Toast.LENGTH_SHORT).show();
            } else {
                // The whole product object is stored as the value, so the favorites keep every
                // field it has.
                favorit.put(idbarang, barang);
                Toast.makeText(this, "Ditambahkan ke favorit", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataPref.setFavorit(favorit.toString());
        buttonFavorit.setText(favorit.has(idbarang) ? "Hapus Favorit" : "Favoritkan");
    }

    /**
     * Posts the username and product id to get_product; on success the returned "barang" object
     * becomes the product.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", args[0]);
            params.put("idbarang", args[1]);
            return jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_product", "POST", params);
        }

        protected void onPostExecute(JSONObject json) {
            // The spinner is hidden in every outcome; the product layout is shown only on success.
            layoutLoading.setVisibility(View.GONE);
            try {
                if (json == null) {
                    // No response gives the shared error toast and closes the screen.
                    new ShowToast(BarangActivity.this).ToastError();
                    finish();
                } else if (json.getInt("success") == 1) {
                    barang = json.getJSONObject("barang");
                    layoutBarang.setVisibility(View.VISIBLE);
                    tampilkan();
                } else {
                    // Any other success value shows the server's message and closes the screen.
                    Toast.makeText(BarangActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
