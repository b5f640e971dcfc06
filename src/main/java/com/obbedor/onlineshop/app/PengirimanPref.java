package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PengirimanPref {
    private SharedPreferences pref;

    public PengirimanPref(Context context) {
        pref = context.getSharedPreferences("PengirimanPref", Context.MODE_PRIVATE);
    }

    public String getNama() { return pref.getString("nama", null); }
    public void setNama(String nama) { pref.edit().putString("nama", nama).apply(); }
    public String getAlamat() { return pref.getString("alamat", null); }
    public void setAlamat(String alamat) { pref.edit().putString("alamat", alamat).apply(); }
    public String getTelepon() { return pref.getString("telepon", null); }
    public void setTelepon(String telepon) { pref.edit().putString("telepon", telepon).apply(); }
    public String getKodepos() { return pref.getString("kodepos", null); }
    public void setKodepos(String kodepos) { pref.edit().putString("kodepos", kodepos).apply(); }
    public int getProvinsi() { return pref.getInt("provinsi", 0); }
    public void setProvinsi(int provinsi) { pref.edit().putInt("provinsi", provinsi).apply(); }
    public int getKota() { return pref.getInt("kota", 0); }
    public void setKota(int kota) { pref.edit().putInt("kota", kota).apply(); }
    public int getKecamatan() { return pref.getInt("kecamatan", 0); }
    public void setKecamatan(int kecamatan) { pref.edit().putInt("kecamatan", kecamatan).apply(); }
}
