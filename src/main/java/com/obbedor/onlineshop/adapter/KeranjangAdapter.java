/*
 * Renders cart lines: picture, name, quantity times unit price, and the line total. Each
 * BarangItem's qty and harga are read as numeric strings.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KeranjangAdapter extends BaseAdapter {
    /**
     * Kept only as the context Picasso loads images with.
     */
    private Activity activity;
    private ArrayList<BarangItem> data_barang = new ArrayList<BarangItem>();
    private static LayoutInflater inflater = null;

    public KeranjangAdapter(Activity activity, ArrayList<BarangItem> objArray) {
        this.activity = activity;
        data_barang = objArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data_barang.size();
    }

    @Override
    public Object getItem(int position) {
        return data_barang.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflated with a null parent, so the row root's layout params are not applied. Recycled
        // rows get every field set again below.
        View vi = (view == null) ? inflater.inflate(R.layout.list_keranjang, null) : view;
        BarangItem barangItem = data_barang.get(position);
        Rupiah rupiah = new Rupiah();

        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);
        Picasso.with(activity).load(barangItem.getGambar()).placeholder(R.drawable.blank).into(imageViewGambar);

        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        textViewNama.setText(barangItem.getNama());

        // "2 x Rp 15.000" and the line total
        TextView textViewHarga = (TextView) vi.findViewById(R.id.textViewHarga);
        textViewHarga.setText(barangItem.getQty() + " x " + rupiah.toRupiah(barangItem.getHarga()));

        TextView textViewTotal = (TextView) vi.findViewById(R.id.textViewTotal);
        // qty and harga are parsed as ints; text that is not a number throws
        // NumberFormatException. For example, qty "2" and harga "15000" give 30000, which Rupiah
        // then formats. A product past the int range wraps around.
        int total = Integer.parseInt(barangItem.getQty()) * Integer.parseInt(barangItem.getHarga());
        textViewTotal.setText(rupiah.toRupiah(String.valueOf(total)));
        return vi;
    }
}
