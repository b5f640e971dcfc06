/*
 * Collects the buyer's shipping details on top of the inherited shipping-cost screen and hands
 * everything to OrderActivity. onCreate fills the region fields and contact fields from
 * PengirimanPref, falling back to the member's profile for name and phone. It locks the weight to
 * the value passed in. For stores with their own delivery, it also records the device position and
 * its distance to the store. Once a district is picked, tujuanDipilih calls cek, pilih records the
 * tapped rate in dipilih, and lanjut checks the input, saves it back to PengirimanPref and
 * forwards it with the voucher extras it received.
 */
package com.obbedor.onlineshop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.PengirimanPref;

import org.json.JSONException;
import org.json.JSONObject;

public class PengirimanActivity extends CekOngkirActivity {
    PengirimanPref pengirimanPref;
    EditText editTextNama, editTextTelepon, editTextAlamat, editTextKodepos, editTextKeterangan;
    EditText editTextDropshipNama, editTextDropshipKeterangan;
    CheckBox checkBoxDropship;
    /**
     * berat is the weight from the launching intent. dipilih is the index of the chosen rate in
     * both ongkir and layoutOngkir; -1 means nothing is chosen yet, and lanjut refuses to continue
     * in that case.
     */
    int berat, dipilih = -1;
    /**
     * Device coordinates as text. They stay empty unless the location lookup below finds a fix,
     * and lanjut sends them only for the delivery courier.
     */
    String latitude = "", longitude = "";

    @Override
    protected int layout() {
        return R.layout.activity_pengiriman;
    }

    @Override
    protected String judul() {
        return "Pengiriman";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved province, city and district ids go into the inherited fields before
        // super.onCreate, so they are already set while the base class's onCreate runs.
        pengirimanPref = new PengirimanPref(this);
        provinsiAwal = pengirimanPref.getProvinsi();
        kotaAwal = pengirimanPref.getKota();
        kecamatanAwal = pengirimanPref.getKecamatan();
        super.onCreate(savedInstanceState);

        // The weight defaults to 0 when the extra is absent, and the field is disabled so the user
        // cannot change it.
        berat = getIntent().getIntExtra("berat", 0);
        editTextBerat.setText(String.valueOf(berat));
        editTextBerat.setEnabled(false);

        editTextNama = (EditText) findViewById(R.id.editTextNama);
        editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
        editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
        editTextKodepos = (EditText) findViewById(R.id.editTextKodepos);
        editTextKeterangan = (EditText) findViewById(R.id.editTextKeterangan);
        editTextDropshipNama = (EditText) findViewById(R.id.editTextDropshipNama);
        editTextDropshipKeterangan = (EditText) findViewById(R.id.editTextDropshipKeterangan);
        checkBoxDropship = (CheckBox) findViewById(R.id.checkBoxDropship);

        // Name and phone prefer the values lanjut saved last time. When those are null or empty,
        // ada sends the member's profile values instead. Address and postcode have no fallback.
        editTextNama.setText(ada(pengirimanPref.getNama()) ? pengirimanPref.getNama() : dataPref.getMemberNama());
        editTextTelepon.setText(ada(pengirimanPref.getTelepon()) ? pengirimanPref.getTelepon() : dataPref.getMemberTelepon());
        editTextAlamat.setText(pengirimanPref.getAlamat());
        editTextKodepos.setText(pengirimanPref.getKodepos());

        // The checkbox is made visible and wired to show or hide the dropship fields only when the
        // store's dropship flag equals 1.
        if (dataPref.getDropship() == 1) {
            checkBoxDropship.setVisibility(View.VISIBLE);
            checkBoxDropship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    findViewById(R.id.layoutDropship).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }

        // the store's own delivery is priced by the distance from the store to this device
        if (dataPref.getDelivery() == 1 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The last GPS fix is tried first, then the network provider's. If both are null,
            // jarak, latitude and longitude keep whatever they already held.
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                // distanceBetween writes metres into meter[0], and dividing by 1000 gives
                // kilometres; for example, 2500 m becomes "2.5". The store coordinates are stored
                // as strings and parsed here.
                float[] meter = new float[1];
                Location.distanceBetween(Double.parseDouble(dataPref.getLokasiLat()), Double.parseDouble(dataPref.getLokasiLon()),
                        location.getLatitude(), location.getLongitude(), meter);
                jarak = String.valueOf(meter[0] / 1000);
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }

        Button buttonLanjut = (Button) findViewById(R.id.buttonLanjut);
        buttonLanjut.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        buttonLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanjut();
            }
        });
    }

    /**
     * True for any non-null, non-empty string; text made only of spaces counts as present.
     */
    boolean ada(String s) {
        return s != null && !s.equals("");
    }

    @Override
    protected void tujuanDipilih() {
        // The inherited handling runs first. cek runs only when the selected district is past the
        // spinner's first entry.
        super.tujuanDipilih();
        if (spinnerKecamatan.getSelectedItemPosition() > 0) {
            cek();
        }
    }

    @Override
    protected void pilih(int index) {
        // Only the row at index is shaded grey and every other row in layoutOngkir is made
        // transparent, so at most one rate looks selected.
        dipilih = index;
        for (int i = 0; i < layoutOngkir.getChildCount(); i++) {
            layoutOngkir.getChildAt(i).setBackgroundColor(i == index ? Color.parseColor("#DDDDDD") : Color.TRANSPARENT);
        }
    }

    void lanjut() {
        // Name, phone and address must be non-empty after trimming, while the postcode may be
        // empty. Nothing is saved until both the field check and the courier check pass.
        String nama = editTextNama.getText().toString().trim();
        String telepon = editTextTelepon.getText().toString().trim();
        String alamat = editTextAlamat.getText().toString().trim();
        String kodepos = editTextKodepos.getText().toString().trim();
        if (nama.equals("") || telepon.equals("") || alamat.equals("")) {
            Toast.makeText(this, "Lengkapi nama, nomor telepon dan alamat", Toast.LENGTH_LONG).show();
            return;
        }
        if (dipilih < 0) {
            Toast.makeText(this, "Pilih kurir pengiriman", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The chosen rate's JSON supplies kurir, service and cost. A missing key throws
            // JSONException, which is caught below and only logged, so no order screen opens.
            JSONObject c = ongkir.getJSONObject(dipilih);
            String kurir = c.getString("kurir");
            // Only the courier named "delivery" gets the location extras sent further down.
            boolean delivery = kurir.equals("delivery");

            pengirimanPref.setNama(nama);
            pengirimanPref.setTelepon(telepon);
            pengirimanPref.setAlamat(alamat);
            pengirimanPref.setKodepos(kodepos);
            // Each spinner's selected position indexes its matching id list. The id text is parsed
            // to int for storage, while destination below sends it as text.
            pengirimanPref.setProvinsi(Integer.parseInt(idProvinsi.get(spinnerProvinsi.getSelectedItemPosition())));
            pengirimanPref.setKota(Integer.parseInt(idKota.get(spinnerKota.getSelectedItemPosition())));
            pengirimanPref.setKecamatan(Integer.parseInt(idKecamatan.get(spinnerKecamatan.getSelectedItemPosition())));

            Intent intent = getIntent();
            Intent i = new Intent(this, OrderActivity.class);
            // For example, kurir "abc" and service "reg" give "ABC REG". The cost is sent twice,
            // under ongkir_price and ongkir.
            i.putExtra("ongkir_name", (kurir + " " + c.getString("service")).toUpperCase());
            i.putExtra("ongkir_price", c.getString("cost"));
            i.putExtra("ongkir", c.getString("cost"));
            i.putExtra("kurir", kurir);
            i.putExtra("nama", nama);
            i.putExtra("telepon", telepon);
            i.putExtra("alamat", alamat);
            i.putExtra("kodepos", kodepos);
            i.putExtra("keterangan", editTextKeterangan.getText().toString().trim());
            i.putExtra("provinsi", spinnerProvinsi.getSelectedItem().toString());
            i.putExtra("kota", spinnerKota.getSelectedItem().toString());
            i.putExtra("kecamatan", spinnerKecamatan.getSelectedItem().toString());
            // destination is the district id, while kecamatan above is its display text.
            i.putExtra("destination", idKecamatan.get(spinnerKecamatan.getSelectedItemPosition()));
            i.putExtra("weight", String.valueOf(berat));

            // For any courier other than delivery, all four location extras are empty strings.
            i.putExtra("latitude", delivery ? latitude : "");
            i.putExtra("longitude", delivery ? longitude : "");
            i.putExtra("jarak", delivery ? jarak : "");
            i.putExtra("lokasi", delivery ? alamat : "");

            // Voucher extras pass through unchanged; an extra the caller did not set is forwarded
            // as null.
            i.putExtra("idvoucher", intent.getStringExtra("idvoucher"));
            i.putExtra("jenisvoucher", intent.getStringExtra("jenisvoucher"));
            i.putExtra("besarvoucher", intent.getStringExtra("besarvoucher"));
            i.putExtra("minimal", intent.getStringExtra("minimal"));
            // only the voucher path sends maksimal; "0" is "no cap"
            i.putExtra("maksimal", intent.hasExtra("maksimal") ? intent.getStringExtra("maksimal") : "0");

            // The dropship name and note are sent only when the box is checked. Otherwise both are
            // empty strings and dropship is "0".
            boolean dropship = checkBoxDropship.isChecked();
            i.putExtra("dropship", dropship ? "1" : "0");
            i.putExtra("dropship_nama", dropship ? editTextDropshipNama.getText().toString().trim() : "");
            i.putExtra("dropship_keterangan", dropship ? editTextDropshipKeterangan.getText().toString().trim() : "");
            startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
