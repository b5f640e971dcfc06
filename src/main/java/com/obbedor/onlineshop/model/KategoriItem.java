package com.obbedor.onlineshop.model;

public class KategoriItem {
    private String idkategori, nama, gambar;

    public String getIdkategori() { return idkategori; }
    public void setIdkategori(String idkategori) { this.idkategori = idkategori; }
    public String getNama() { return nama; }
    public void setNama(String nama) { this.nama = nama; }
    public String getGambar() { return gambar; }
    public void setGambar(String gambar) { this.gambar = gambar; }
}
