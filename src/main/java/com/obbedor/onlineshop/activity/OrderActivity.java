/*
 * Builds an order summary screen from the cart and from address, shipping, voucher and dropship
 * details passed in the launching intent, then submits the order to a server. onCreate copies the
 * intent extras into fields and calls getBarang, which lists the cart items, works out the voucher
 * discount and stores the amount due in totalbayar. GetData fetches saldo in the background, and
 * the process button compares it with totalbayar before it starts SendOrder. SendOrder posts the
 * fields to the server and, on success, clears the cart and opens the follow-up screen. The fields
 * are shared state: the extras must be read before getBarang runs, and data and useSaldo must be
 * set before SendOrder executes.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderActivity extends AppCompatActivity {
    DataPref dataPref;

    LinearLayout layoutButton, layoutSaldo;

    Cart cart;
    JSONObject cartJson;
    Button buttonProcess;
    ListView listViewKeranjang;
    /**
     * Replaced by a fresh list in getBarang, so the adapter only ever holds the items parsed from
     * the current cart JSON.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    KeranjangAdapter keranjangAdapter;

    View viewTotal, viewAlamat;
    Rupiah rupiah;

    String ongkir_name, ongkir_price;
    String nama, telepon, alamat, kodepos, kecamatan, kota, provinsi, destination, kurir, ongkir, weight, keterangan, data;
    String latitude, longitude, lokasi, jarak;
    String idvoucher, jenisvoucher, besarvoucher, keteranganvoucher, minimalvoucher, maksimalvoucher;
    /**
     * Kept as a string because it is shown with Rupiah and parsed with Integer.valueOf in the
     * click handler. While it is still "0", the saldo check passes only when totalbayar is also 0.
     */
    String saldo = "0";
    String dropship, dropship_nama, dropship_keterangan;

    TextView textViewSaldo;
    CheckBox checkBoxSaldo;

    /**
     * Stays 0 when no voucher applies, so totalbayar then equals the item total plus ongkir_price.
     */
    int diskon = 0;
    /**
     * Written by getBarang and read by the process button's click handler; it stays 0 if the cart
     * JSON is null.
     */
    int totalbayar = 0;
    String jenisdiskon = "";
    /**
     * Set to 1 or 0 just before SendOrder runs. It is posted as the "saldo" parameter and also
     * picks which screen opens after a successful order.
     */
    int useSaldo = 0;

    boolean isDiskon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font config is set before setContentView, so the Calligraphy wrapper
        // installed in attachBaseContext can apply it when the layout is inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_order);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pesanan");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain title set two lines above with the value built by CustomActionBar.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pesanan"));

        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Each channel is scaled to 70% and truncated by the int cast to darken the theme
            // color. For example, a red of 200 becomes 140 and 255 becomes 178.
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // The layout background is cast to GradientDrawable and recolored in place, so it must be
        // declared as a shape drawable for the cast to succeed.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutSaldo = (LinearLayout) findViewById(R.id.layoutSaldo);
        textViewSaldo = (TextView) findViewById(R.id.textViewSaldo);
        checkBoxSaldo = (CheckBox) findViewById(R.id.checkBoxSaldo);

        // A user who is not logged in is sent to LoginActivity with "to" set to 2, and this screen
        // finishes without reading any extras.
        if (dataPref.isLoggedIn()) {
            // The extras are copied before getBarang runs because it reads kurir, dropship,
            // idvoucher, the voucher limits and ongkir_price.
            Intent i = getIntent();
            ongkir_name = i.getStringExtra("ongkir_name");
            ongkir_price = i.getStringExtra("ongkir_price");
            nama = i.getStringExtra("nama");
            telepon = i.getStringExtra("telepon");
            alamat = i.getStringExtra("alamat");
            kodepos = i.getStringExtra("kodepos");
            kecamatan = i.getStringExtra("kecamatan");
            kota = i.getStringExtra("kota");
            provinsi = i.getStringExtra("provinsi");
            destination = i.getStringExtra("destination");
            kurir = i.getStringExtra("kurir");
            ongkir = i.getStringExtra("ongkir");
            weight = i.getStringExtra("weight");
            keterangan = i.getStringExtra("keterangan");

            idvoucher = i.getStringExtra("idvoucher");
            jenisvoucher = i.getStringExtra("jenisvoucher");
            besarvoucher = i.getStringExtra("besarvoucher");
            // These fields are read from the extras "minimal" and "maksimal", not from keys named
            // after the fields.
            minimalvoucher = i.getStringExtra("minimal");
            maksimalvoucher = i.getStringExtra("maksimal");

            dropship = i.getStringExtra("dropship");
            dropship_nama = i.getStringExtra("dropship_nama");
            dropship_keterangan = i.getStringExtra("dropship_keterangan");

            latitude = i.getStringExtra("latitude");
            longitude = i.getStringExtra("longitude");
            lokasi = i.getStringExtra("lokasi");
            jarak = i.getStringExtra("jarak");

            rupiah = new Rupiah();
            cart = new Cart(OrderActivity.this);
            listViewKeranjang = (ListView) findViewById(R.id.listViewKeranjang);

            // getBarang needs rupiah, cart and listViewKeranjang, so it must come after the three
            // lines above.
            getBarang();

            // When the saldo feature is off, the box is unchecked and its layout hidden, so the
            // click handler always takes the non-saldo path.
            if (dataPref.getSaldo() == 1) {
                new GetData().execute();
                layoutSaldo.setVisibility(View.VISIBLE);
            } else {
                layoutSaldo.setVisibility(View.GONE);
                checkBoxSaldo.setChecked(false);
            }

            buttonProcess = (Button) findViewById(R.id.buttonProcess);
            buttonProcess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxSaldo.isChecked()) {
                        // saldo stays "0" until GetData returns success. The balance must cover
                        // the full amount after discount, otherwise the order is not sent.
                        if (Integer.valueOf(saldo) >= totalbayar) {
                            useSaldo = 1;
                            // The cart JSON is read into data at click time, so SendOrder posts
                            // the cart as it is at the moment of the tap.
                            data = cart.getCartJson();
                            new SendOrder().execute();
                        } else {
                            Snackbar.make(layoutButton, "Saldo tidak mencukupi", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } else {
                        // With saldo unused, the order is sent without any amount check.
                        data = cart.getCartJson();
                        useSaldo = 0;
                        new SendOrder().execute();
                    }
                }
            });
        } else {
            Intent i = new Intent(OrderActivity.this, LoginActivity.class);
            i.putExtra("to", 2);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Parses the cart JSON into BarangItem rows and adds an address header and a totals footer to
     * the list. It also computes totalbayar as the items total plus ongkir_price minus any voucher
     * discount. A JSONException stops it partway, so views added up to that point stay in place.
     */
    public void getBarang() {
        try {
            // If the cart is null, only a toast is shown; no footer is added and totalbayar stays
            // 0.
            if (cart.getCartJson() != null) {
                BarangItem barangItem;
                int subtotal = 0;
                int total = 0;

                cartJson = new JSONObject(cart.getCartJson());
                JSONObject items;
                barangItems = new ArrayList<BarangItem>();

                // Each key in the cart JSON maps to one item object, and the key itself is not
                // used.
                Iterator<String> iterator = cartJson.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    items = cartJson.getJSONObject(key);
                    barangItem = new BarangItem();
                    barangItem.setIdbarang(items.getString("idbarang"));
                    barangItem.setNama(items.getString("nama"));
                    barangItem.setHarga(items.getString("harga"));
                    barangItem.setBerat(items.getString("berat"));
                    barangItem.setGambar(items.getString("gambar"));
                    barangItem.setQty(items.getString("qty"));
                    barangItem.setEditable(false);
                    // harga and qty are parsed as ints. For example, a harga of "25000" and a qty
                    // of "2" add 50000 to total.
                    subtotal = Integer.parseInt(items.getString("harga")) * Integer.parseInt(items.getString("qty"));
                    total += subtotal;
                    barangItems.add(barangItem);
                }

                // Inflated with no parent because the views are added to the list as a header and
                // footer, not to a container.
                viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);
                viewAlamat = getLayoutInflater().inflate(R.layout.layout_alamat_pengiriman, null);

                LinearLayout layoutShipment = (LinearLayout) viewTotal.findViewById(R.id.layoutShipment);
                LinearLayout layoutDiskon = (LinearLayout) viewTotal.findViewById(R.id.layoutDiskon);
                LinearLayout layout = (LinearLayout) viewTotal.findViewById(R.id.layoutPengiriman);
                TextView view = (TextView) viewTotal.findViewById(R.id.textViewNoShipment);
                TextView textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = (TextView) viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewDiskon = (TextView) viewTotal.findViewById(R.id.textViewDiskon);
                TextView textViewNamaDiskon = (TextView) viewTotal.findViewById(R.id.textViewNamaDiskon);

                TextView textViewNama = (TextView) viewAlamat.findViewById(R.id.textViewNama);
                TextView textViewAlamat = (TextView) viewAlamat.findViewById(R.id.textViewAlamat);
                TextView textViewKeterangan = (TextView) viewAlamat.findViewById(R.id.textViewKeterangan);


                String tujuan;
                // The kurir is matched case-insensitively. "delivery" shows the phone and lokasi,
                // and any other courier shows the full postal address.
                if (kurir.toLowerCase().equals("delivery")) {
                    tujuan = telepon + "\n" + lokasi;
                } else {
                    tujuan = telepon + "\n" + alamat + "\n" + kecamatan + ", " + kota + ", " + provinsi + "\n" + kodepos;
                }

                textViewNama.setText(nama);
                textViewAlamat.setText(tujuan);
                textViewKeterangan.setText(keterangan);

                //DROPSHIP
                LinearLayout layoutDropship = (LinearLayout) viewAlamat.findViewById(R.id.layoutDropship);
                TextView textViewDropshipNama = (TextView) viewAlamat.findViewById(R.id.textViewDropshipNama);
                TextView textViewDropshipKeterangan = (TextView) viewAlamat.findViewById(R.id.textViewDropshipKeterangan);

                // The dropship block is made visible only when dropship is exactly "1"; otherwise
                // it keeps the visibility set in its layout.
                if (dropship.equals("1")) {
                    layoutDropship.setVisibility(View.VISIBLE);
                    textViewDropshipNama.setText(dropship_nama);
                    textViewDropshipKeterangan.setText(dropship_keterangan);
                }

                textViewBerat.setText("Berat " + weight + " gram");

                TextView textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);
                textViewShipment.setText(rupiah.toRupiah(ongkir_price));

                TextView textViewShipmentName = (TextView) viewTotal.findViewById(R.id.textViewShipmentName);
                TextView textViewKodePembayaran = (TextView) viewTotal.findViewById(R.id.textViewKodePembayaran);
                // The payment code line is shown only when getKodePembayaran() returns 1.
                if (dataPref.getKodePembayaran() == 1) {
                    textViewKodePembayaran.setVisibility(View.VISIBLE);
                } else {
                    textViewKodePembayaran.setVisibility(View.GONE);
                }
                textViewShipmentName.setText(ongkir_name);

                // totalharga is the items-only total. Every voucher minimum and the percentage
                // discount use it, not the total that includes shipping.
                int totalharga = total;
                total += Integer.parseInt(ongkir_price);

                // Provisional value; it is overwritten below once diskon is known.
                totalbayar = total;

                // An empty or single-space idvoucher means no voucher, so isDiskon stays false and
                // diskon stays 0.
                if (idvoucher.equals("") || idvoucher.equals(" ") || idvoucher.equals(null)) {

                } else {
                    //JENISVOUCHER 1=DISKON PERSEN, 2=DISKON NOMINAL, 3=GRATIS ONGKIR
                    if (jenisvoucher.equals("1")) {
                        if (totalharga >= Integer.parseInt(minimalvoucher)) {
                            jenisdiskon = "Diskon " + besarvoucher + "%";
                            // Integer division truncates the result. For example, 10% of 150000
                            // gives 15000, and 15% of 99999 gives 1499985 / 100 = 14999.
                            diskon = ((Integer.parseInt(besarvoucher) * totalharga) / 100);
                            // A maksimal of "0" means no cap. Otherwise, with a cap of 10000, the
                            // 15000 above would be cut to 10000.
                            if (!maksimalvoucher.equals("0")) {
                                jenisdiskon = jenisdiskon + " maksimal " + rupiah.toRupiah(maksimalvoucher);
                                if (diskon > Integer.parseInt(maksimalvoucher)) {
                                    diskon = Integer.parseInt(maksimalvoucher);
                                }
                            }
                            isDiskon = true;
                        } else {
                            isDiskon = false;
                        }
                    } else if (jenisvoucher.equals("2")) {
                        if (totalharga >= Integer.parseInt(minimalvoucher)) {
                            // The nominal discount is subtracted as is; nothing here limits it to
                            // totalharga.
                            jenisdiskon = "Diskon " + rupiah.toRupiah(String.valueOf(Integer.parseInt(besarvoucher)));
                            diskon = Integer.parseInt(besarvoucher);
                            isDiskon = true;
                        } else {
                            isDiskon = false;
                        }
                    } else if (jenisvoucher.equals("3")) {
                        if (totalharga >= Integer.parseInt(minimalvoucher)) {
                            jenisdiskon = "Diskon gratis ongkir";
                            // The discount equals the shipping price, capped by maksimal when that
                            // is not "0". For example, an ongkir_price of 20000 with a maksimal of
                            // 15000 gives 15000.
                            diskon = Integer.parseInt(ongkir_price);
                            if (!maksimalvoucher.equals("0")) {
                                jenisdiskon = jenisdiskon + " (maksimal " + rupiah.toRupiah(maksimalvoucher) + ")";
                                if (diskon > Integer.parseInt(maksimalvoucher)) {
                                    diskon = Integer.parseInt(maksimalvoucher);
                                }
                            }
                            isDiskon = true;
                        } else {
                            isDiskon = false;
                        }
                    }
                }

                if (isDiskon) {
                    layoutDiskon.setVisibility(View.VISIBLE);
                    textViewNamaDiskon.setText(jenisdiskon);
                    // toRibuan formats the number only, so the "Rp -" prefix is added here to show
                    // it as a deduction.
                    textViewDiskon.setText("Rp -" + rupiah.toRibuan(String.valueOf(diskon)));
                }

                // For example, items of 150000, shipping of 20000 and a diskon of 10000 give a
                // totalbayar of 160000, which is the amount the saldo check compares against.
                totalbayar = total - diskon;
                textViewTotal.setText(rupiah.toRupiah(String.valueOf(totalbayar)));

                // The footer and header are added before setAdapter, which older Android versions
                // require for ListView.
                listViewKeranjang.addFooterView(viewTotal);

                // The address header, weight and shipment rows appear only when getJenis() is 0
                // and weight is not "0". Otherwise the shipment rows are hidden and no header is
                // added.
                if(dataPref.getJenis() == 0 && !weight.equals("0")) {
                    textViewBerat.setVisibility(View.VISIBLE);
                    layoutShipment.setVisibility(View.VISIBLE);
                    listViewKeranjang.addHeaderView(viewAlamat);
                } else {
                    textViewBerat.setVisibility(View.GONE);
                    layoutShipment.setVisibility(View.GONE);
                }


                keranjangAdapter = new KeranjangAdapter(this, barangItems);
                listViewKeranjang.setAdapter(keranjangAdapter);
            } else {
                Toast.makeText(this, "KOSONG", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The up button closes the screen, and true is returned for every menu item, including ones
     * not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Posts the order fields to the server. The response either opens the next screen or shows a
     * message here.
     */
    class SendOrder extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OrderActivity.this);
            progressDialog.setMessage("Memproses pesanan.");
            // The dialog cannot be cancelled, so the user cannot tap the process button again
            // while the request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("username", dataPref.getUsername());
                map.put("data", data);
                map.put("nama", nama);
                map.put("telepon", telepon);
                map.put("alamat", alamat);
                map.put("provinsi", provinsi);
                map.put("kota", kota);
                map.put("kecamatan", kecamatan);
                map.put("kodepos", kodepos);
                map.put("destination", destination);
                map.put("keterangan", keterangan);
                map.put("weight", weight);
                map.put("kurir", kurir);
                map.put("ongkir", ongkir);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("lokasi", lokasi);
                map.put("jarak", jarak);
                map.put("idvoucher", idvoucher);
                map.put("email", dataPref.getMemberEmail());
                map.put("kode", dataPref.getMemberKode());
                map.put("dropship", dropship);
                map.put("dropship_nama", dropship_nama);
                map.put("dropship_keterangan", dropship_keterangan);
                // The "saldo" parameter carries the useSaldo flag, 1 or 0, not the saldo amount.
                map.put("saldo", String.valueOf(useSaldo));


                JSONObject object = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/submit_order", "POST", map);

                if (object != null) {
                    return object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            // The dialog is dismissed first so it closes on every outcome below, including a
            // JSONException.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (object != null) {
                try {
                    int success = object.getInt("success");
                    String message = object.getString("message");
                    if (success == 1) {
                        // The cart is cleared only when success is 1; on any other result it is
                        // left intact, so the user can tap again.
                        cart.setCartJson(null);
                        String messagepesanan, kodepesanan, totalbayar, pembayaran;
                        String wa, line, sms, bbm, messages;

                        messagepesanan = object.getString("messagepesanan");
                        kodepesanan = object.getString("kodepesanan");
                        totalbayar = object.getString("totalbayar");
                        pembayaran = object.getString("pembayaran");

                        kurir = object.getString("kurir");

                        sms = "";
                        wa = "";
                        bbm = "";
                        line = "";
                        messages = "";

                        JSONArray contact = object.getJSONArray("contact");
                        // Each pass overwrites the contact strings, so the last entry's values are
                        // passed on. An empty array leaves them as empty strings.
                        for (int i = 0; i < contact.length(); i++) {
                            JSONObject c = contact.getJSONObject(i);
                            messages = c.getString("message");
                            sms = c.getString("sms");
                            wa = c.getString("wa");
                            bbm = c.getString("bbm");
                            line = c.getString("line");
                        }

                        dataPref.setKode(kodepesanan);

                        // The totalbayar extra passed below is the server's string from the
                        // response, which shadows the field inside this method, not the locally
                        // computed amount.
                        Intent i;
                        // A saldo-paid order opens CekStatusActivity with "pesanan" set to true,
                        // and any other order opens FinishActivity.
                        if (useSaldo == 1) {
                            i = new Intent(OrderActivity.this, CekStatusActivity.class);
                            i.putExtra("pesanan", true);
                        } else {
                            i = new Intent(OrderActivity.this, FinishActivity.class);
                        }

                        i.putExtra("messagepesanan", messagepesanan);
                        i.putExtra("kodepesanan", kodepesanan);
                        i.putExtra("message", messages);
                        i.putExtra("pembayaran", pembayaran);
                        i.putExtra("totalbayar", totalbayar);
                        i.putExtra("kurir", kurir);
                        i.putExtra("sms", sms);
                        i.putExtra("wa", wa);
                        i.putExtra("bbm", bbm);
                        i.putExtra("line", line);
                        // NEW_TASK together with CLEAR_TASK starts the next screen as the root of
                        // a new task, so Back cannot return to this order screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        // On a server failure, the server's own message is shown and the user
                        // stays on this screen with the cart unchanged.
                        Toast.makeText(OrderActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request failed or returned nothing, so the user is asked
                // to tap the process button again.
                Toast.makeText(OrderActivity.this, "Tap pada tombol PROSES PESANAN kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // saldo is fetched again each time the screen resumes, so the value checked on click
        // follows the latest server response.
        new GetData().execute();
    }

    /**
     * Fetches the member's saldo and shows it in textViewSaldo; it never starts or updates an
     * order.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("username", dataPref.getUsername());
                map.put("email", dataPref.getMemberEmail());
                map.put("kode", dataPref.getMemberKode());

                JSONObject object = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/member_get_data", "POST", map);

                if (object != null) {
                    return object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // If the response is null or success is not 1, saldo keeps its previous value, which
            // is "0" before the first successful fetch.
            if (json != null) {
                try {
                    int success;
                    String message;
                    success = json.getInt("success");
                    message = json.getString("message");
                    if (success == 1) {
                        // Stored as the raw string; the click handler parses it with
                        // Integer.valueOf when comparing it with totalbayar.
                        saldo = json.getString("saldo");
                        Rupiah rupiah = new Rupiah();
                        textViewSaldo.setText(rupiah.toRupiah(saldo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
