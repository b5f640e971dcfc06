/*
 * Shipping-cost checker with three cascading spinners, province then city then subdistrict, each
 * filled from a get_ request, followed by a get_ongkir request for the chosen subdistrict and
 * weight that lists one tappable row per courier service. A changed selection resets and reloads
 * the level below it. baru stores the parent id as the tag of the dependent view, so a spinner
 * reporting the same choice again reloads nothing. The layout, title, tujuanDipilih, pilih, the
 * ids to preselect and jarak are hooks and fields that a subclass can set or override. ongkir
 * holds the current results, and each row's position matches its index there.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CekOngkirActivity extends AppCompatActivity {
    DataPref dataPref;
    Spinner spinnerProvinsi, spinnerKota, spinnerKecamatan;
    EditText editTextBerat;
    LinearLayout layoutOngkir;

    // region ids by spinner position; position 0 is the "Pilih ..." entry
    ArrayList<String> idProvinsi = new ArrayList<>(), idKota = new ArrayList<>(), idKecamatan = new ArrayList<>();
    // ids to pre-select once their list arrives (PengirimanActivity)
    int provinsiAwal, kotaAwal, kecamatanAwal;
    // km to the buyer for the store's own delivery, "" when not asked for
    String jarak = "";
    /**
     * The last shipping results; the index a row passes to pilih is its position in this array.
     */
    JSONArray ongkir = new JSONArray();

    /**
     * Overridable so a subclass can inflate its own layout; it must hold the same view ids looked
     * up in onCreate.
     */
    protected int layout() {
        return R.layout.activity_cek_ongkir;
    }

    /**
     * Overridable action bar title.
     */
    protected String judul() {
        return "Cek Ongkos Kirim";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        // Goes through layout() so an overriding class gets its own layout.
        setContentView(layout());

        dataPref = new DataPref(this);
        int warna = Color.parseColor(dataPref.getColor());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(warna));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(judul()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each channel is scaled to 70% and truncated, e.g. 255 becomes 178, for a darker
            // status bar.
            int col = Color.rgb((int) (Color.red(warna) * 0.7), (int) (Color.green(warna) * 0.7), (int) (Color.blue(warna) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        spinnerProvinsi = (Spinner) findViewById(R.id.spinnerProvinsi);
        spinnerKota = (Spinner) findViewById(R.id.spinnerKota);
        spinnerKecamatan = (Spinner) findViewById(R.id.spinnerKecamatan);
        editTextBerat = (EditText) findViewById(R.id.editTextBerat);
        layoutOngkir = (LinearLayout) findViewById(R.id.layoutOngkir);

        spinnerProvinsi.setOnItemSelectedListener(new Pilih() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The province id is kept as the city spinner's tag, so choosing the same province
                // again keeps the loaded cities.
                if (baru(spinnerKota, idProvinsi.get(position))) {
                    isi(spinnerKota, idKota, "Pilih kota", null);
                    // Position 0 is the placeholder with id "0", so it only empties the city list
                    // and makes no request.
                    if (position > 0) {
                        // kotaAwal is passed so the city list can preselect a city once it
                        // arrives.
                        new GetWilayah("city", "Pilih kota", spinnerKota, idKota, kotaAwal).execute("province", idProvinsi.get(position));
                    }
                }
            }
        });
        spinnerKota.setOnItemSelectedListener(new Pilih() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (baru(spinnerKecamatan, idKota.get(position))) {
                    isi(spinnerKecamatan, idKecamatan, "Pilih kecamatan", null);
                    if (position > 0) {
                        new GetWilayah("subdistrict", "Pilih kecamatan", spinnerKecamatan, idKecamatan, kecamatanAwal).execute("city", idKota.get(position));
                    }
                }
            }
        });
        spinnerKecamatan.setOnItemSelectedListener(new Pilih() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The subdistrict id is kept on layoutOngkir's tag; any change, the placeholder
                // included, makes the listed costs stale.
                if (baru(layoutOngkir, idKecamatan.get(position))) {
                    tujuanDipilih();
                }
            }
        });

        findViewById(R.id.buttonCek).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cek();
            }
        });

        // The placeholder goes in first so idProvinsi.get(0) exists when the listener fires; the
        // request passes no args, so only the username is posted.
        isi(spinnerProvinsi, idProvinsi, "Pilih provinsi", null);
        new GetWilayah("province", "Pilih provinsi", spinnerProvinsi, idProvinsi, provinsiAwal).execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    // A new destination makes the listed costs stale.
    protected void tujuanDipilih() {
        ongkir = new JSONArray();
        layoutOngkir.removeAllViews();
        // -1 tells an overriding pilih that no courier is picked any more.
        pilih(-1);
    }

    // A tapped courier row (-1: none); only PengirimanActivity picks one.
    protected void pilih(int index) {
    }

    void cek() {
        // Positions 0 (the placeholder) and -1 (an empty spinner) are both rejected.
        if (spinnerKecamatan.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Pilih provinsi, kota dan kecamatan tujuan", Toast.LENGTH_LONG).show();
        } else if (editTextBerat.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Masukkan berat barang", Toast.LENGTH_LONG).show();
        } else {
            // Sends the chosen subdistrict's id and the trimmed weight text as typed.
            new GetOngkir().execute(idKecamatan.get(spinnerKecamatan.getSelectedItemPosition()), editTextBerat.getText().toString().trim());
        }
    }

    // A spinner may report the same selection again; only a new one reloads what depends on it.
    boolean baru(View tergantung, String id) {
        // The tag starts null, so the first call for a view always returns true.
        if (id.equals(tergantung.getTag())) {
            return false;
        }
        tergantung.setTag(id);
        return true;
    }

    /**
     * ids and the shown names stay parallel, with index 0 the placeholder "0"; e.g. a list of two
     * provinces gives ids "0", then their two ids. A null list leaves only the placeholder.
     */
    void isi(Spinner spinner, ArrayList<String> ids, String judul, JSONArray list) {
        ArrayList<String> nama = new ArrayList<>();
        ids.clear();
        ids.add("0");
        nama.add(judul);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            ids.add(c.optString("id"));
            nama.add(c.optString("nama"));
        }
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nama));
    }

    /**
     * Gives onNothingSelected an empty body so each listener only writes onItemSelected.
     */
    abstract static class Pilih implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // get_province / get_city / get_subdistrict into one spinner; args: the parent's field and id
    class GetWilayah extends AsyncTask<String, String, JSONObject> {
        String list, judul;
        Spinner spinner;
        ArrayList<String> ids;
        int awal;
        JSONParser jsonParser = new JSONParser();

        /**
         * list names both the endpoint suffix and the array key of the response; awal is the id to
         * preselect when the list arrives.
         */
        GetWilayah(String list, String judul, Spinner spinner, ArrayList<String> ids, int awal) {
            this.list = list;
            this.judul = judul;
            this.spinner = spinner;
            this.ids = ids;
            this.awal = awal;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", dataPref.getUsername());
            // Two args add the parent filter, e.g. ("province", id) when cities are loaded.
            if (args.length == 2) {
                params.put(args[0], args[1]);
            }
            return jsonParser.makeHttpRequest("https://shop.example/api/client_api_v2/get_" + list, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // With no response the spinner keeps only its placeholder.
            if (json == null) {
                Toast.makeText(CekOngkirActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                if (json.getInt("success") == 1) {
                    isi(spinner, ids, judul, json.getJSONArray(list));
                    // awal is 0 unless set, and "0" sits at index 0, so only a positive match
                    // selects; that selection fires the listener, which loads the next level with
                    // its own preselect id.
                    int posisi = ids.indexOf(String.valueOf(awal));
                    if (posisi > 0) {
                        spinner.setSelection(posisi);
                    }
                } else {
                    Toast.makeText(CekOngkirActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class GetOngkir extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", dataPref.getUsername());
            params.put("destination", args[0]);
            params.put("weight", args[1]);
            // jarak is sent as "" unless a subclass has set a distance.
            params.put("jarak", jarak);
            return jsonParser.makeHttpRequest("https://shop.example/api/client_api_v2/get_ongkir", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                Toast.makeText(CekOngkirActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                return;
            }
            // Old rows and the pick are cleared before success is checked, so a failure reply
            // leaves the list empty.
            layoutOngkir.removeAllViews();
            pilih(-1);
            try {
                if (json.getInt("success") != 1) {
                    Toast.makeText(CekOngkirActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                ongkir = json.getJSONArray("ongkir");
                Rupiah rupiah = new Rupiah();
                for (int i = 0; i < ongkir.length(); i++) {
                    JSONObject c = ongkir.getJSONObject(i);
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.list_ongkir, layoutOngkir, false);
                    // e.g. kurir "jne" and service "reg" give "JNE REG", then the Rupiah cost and
                    // the etd followed by " hari".
                    row.setText((c.getString("kurir") + " " + c.getString("service")).toUpperCase() + "\n"
                            + rupiah.toRupiah(c.getString("cost")) + " (" + c.getString("etd") + " hari)");
                    // A final copy of the loop index for the listener, so each row reports its own
                    // position.
                    final int index = i;
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pilih(index);
                        }
                    });
                    layoutOngkir.addView(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
