package com.obbedor.onlineshop.model;

public class VoucherItem {
    private String idvoucher, jenisvoucher, keterangan, kodevoucher;

    public void setIdvoucher(String idvoucher) { this.idvoucher = idvoucher; }
    public String getJenisvoucher() { return jenisvoucher; }
    public void setJenisvoucher(String jenisvoucher) { this.jenisvoucher = jenisvoucher; }
    public String getKeterangan() { return keterangan; }
    public void setKeterangan(String keterangan) { this.keterangan = keterangan; }
    public String getKodevoucher() { return kodevoucher; }
    public void setKodevoucher(String kodevoucher) { this.kodevoucher = kodevoucher; }
}
