package com.obbedor.onlineshop.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

// "15000" -> "Rp 15.000" / "15.000"; text that is no whole number comes back unchanged.
public class Rupiah {

    public String toRupiah(String angka) {
        return isNumber(angka) ? "Rp " + toRibuan(angka) : angka;
    }

    public String toRibuan(String angka) {
        if (!isNumber(angka)) return angka;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0", symbols).format(Long.parseLong(angka.trim()));
    }

    private boolean isNumber(String angka) {
        return angka != null && angka.trim().matches("-?\\d+");
    }
}
