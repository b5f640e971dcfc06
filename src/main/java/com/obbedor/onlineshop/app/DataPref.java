package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPref {
    private SharedPreferences pref;

    public DataPref(Context context) {
        pref = context.getSharedPreferences("DataPref", Context.MODE_PRIVATE);
    }

    private String str(String key, String def) { return pref.getString(key, def); }
    private void put(String key, String value) { pref.edit().putString(key, value).apply(); }
    private int num(String key) { return pref.getInt(key, 0); }
    private void put(String key, int value) { pref.edit().putInt(key, value).apply(); }

    // store, from the assets and get_store
    public String getUsername() { return str("username", null); }
    public void setUsername(String username) { put("username", username); }
    public String getColor() { return str("color", null); }
    public void setColor(String color) { put("color", color); }
    public String getNamaToko() { return str("namatoko", ""); }
    public void setNamaToko(String namatoko) { put("namatoko", namatoko); }
    public String getJudulToko() { return str("judultoko", ""); }
    public void setJudulToko(String judultoko) { put("judultoko", judultoko); }
    public void setTentang(String tentang) { put("tentang", tentang); }
    public void setPembayaran(String pembayaran) { put("pembayaran", pembayaran); }
    public String getSms() { return str("sms", ""); }
    public void setSms(String sms) { put("sms", sms); }
    public String getBbm() { return str("bbm", ""); }
    public void setBbm(String bbm) { put("bbm", bbm); }
    public String getWa() { return str("wa", ""); }
    public void setWa(String wa) { put("wa", wa); }
    public String getLine() { return str("line", ""); }
    public void setLine(String line) { put("line", line); }
    public String getWebsite() { return str("website", ""); }
    public void setWebsite(String website) { put("website", website); }
    public void setBanner(int banner) { put("banner", banner); }
    public void setBannerDesc(String bannerDesc) { put("banner_desc", bannerDesc); }
    public int getKodePembayaran() { return num("kodepembayaran"); }
    public void setKodePembayaran(int kodePembayaran) { put("kodepembayaran", kodePembayaran); }
    public int getDropship() { return num("dropship"); }
    public void setDropship(int dropship) { put("dropship", dropship); }
    public String getLokasiLat() { return str("lokasi_lat", ""); }
    public void setLokasiLat(String lokasiLat) { put("lokasi_lat", lokasiLat); }
    public String getLokasiLon() { return str("lokasi_lon", ""); }
    public void setLokasiLon(String lokasiLon) { put("lokasi_lon", lokasiLon); }
    public void setPengiriman(int pengiriman) { put("pengiriman", pengiriman); }
    public int getDelivery() { return num("delivery"); }
    public void setDelivery(int delivery) { put("delivery", delivery); }
    public int getSaldo() { return num("saldo"); }
    public void setSaldo(int saldo) { put("saldo", saldo); }
    public int getJenis() { return num("jenis"); }
    public void setJenis(int jenis) { put("jenis", jenis); }
    public int getMenuTestimoni() { return num("menu_testimoni"); }
    public void setMenuTestimoni(int menu) { put("menu_testimoni", menu); }
    public int getMenuPengiriman() { return num("menu_pengiriman"); }
    public void setMenuPengiriman(int menu) { put("menu_pengiriman", menu); }
    public int getMenuPembayaran() { return num("menu_pembayaran"); }
    public void setMenuPembayaran(int menu) { put("menu_pembayaran", menu); }
    public int getMenuKonfirmasi() { return num("menu_konfirmasi"); }
    public void setMenuKonfirmasi(int menu) { put("menu_konfirmasi", menu); }
    public int getMenuChat() { return num("menu_chat"); }
    public void setMenuChat(int menu) { put("menu_chat", menu); }
    public boolean getInfo() { return pref.getBoolean("info", false); }
    public void setInfo(boolean info) { pref.edit().putBoolean("info", info).apply(); }
    public String getLastPopUp() { return str("last_popup", "2000-01-01 00:00:00"); }
    public void setLastPopUp(String lastPopUp) { put("last_popup", lastPopUp); }

    // member
    public void setMember(String email, String nama, String kode, String telepon, boolean loggedIn) {
        pref.edit().putString("member_email", email).putString("member_nama", nama)
                .putString("member_kode", kode).putString("member_telepon", telepon)
                .putBoolean("logged_in", loggedIn).apply();
    }
    public boolean isLoggedIn() { return pref.getBoolean("logged_in", false); }
    public String getMemberEmail() { return str("member_email", null); }
    public String getMemberNama() { return str("member_nama", null); }
    public void setMemberNama(String nama) { put("member_nama", nama); }
    public String getMemberKode() { return str("member_kode", null); }
    public String getMemberTelepon() { return str("member_telepon", null); }
    // member_check's token: the member's key (kode), the only credential the app keeps
    public String getMemberToken() { return getMemberKode(); }

    // last order code, search history and favourites (JSON texts)
    public void setKode(String kode) { put("kode", kode); }
    public String getPencarian() { return str("pencarian", null); }
    public void setPencarian(String pencarian) { put("pencarian", pencarian); }
    public String getFavorit() { return str("favorit", null); }
    public void setFavorit(String favorit) { put("favorit", favorit); }
}
