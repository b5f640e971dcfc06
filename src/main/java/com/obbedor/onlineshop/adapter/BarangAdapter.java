/*
 * Feeds a product list. Each row shows the picture loaded by Picasso, the name, the
 * Rupiah-formatted price and, when there is one, the old price. setProduct swaps the backing list
 * without notifying, so a caller needs notifyDataSetChanged for the list on screen to update.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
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

public class BarangAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<BarangItem> data_barang = new ArrayList<BarangItem>();
    /**
     * Static, so every new adapter replaces it; it is used only to inflate rows.
     */
    private static LayoutInflater inflater = null;

    public BarangAdapter(Activity activity, ArrayList<BarangItem> objArray) {
        this.activity = activity;
        data_barang = objArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setProduct(ArrayList<BarangItem> objArray) {
        data_barang = objArray;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are. Every field below is set again, including the old
        // price's visibility, so nothing from an earlier product remains.
        View vi = (view == null) ? inflater.inflate(R.layout.list_barang, parent, false) : view;
        BarangItem barangItem = data_barang.get(position);
        Rupiah rupiah = new Rupiah();

        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);
        Picasso.with(activity).load(barangItem.getGambar()).placeholder(R.drawable.blank).into(imageViewGambar);

        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        textViewNama.setText(barangItem.getNama());

        TextView textViewHarga = (TextView) vi.findViewById(R.id.textViewHarga);
        textViewHarga.setText(rupiah.toRupiah(barangItem.getHarga()));

        // the old price, struck through, only when the product has one
        TextView textViewHargaLama = (TextView) vi.findViewById(R.id.textViewHargaLama);
        String harga_lama = barangItem.getHarga_lama();
        // Null, empty and "0" all mean no old price: "20000" is shown struck through, while "0"
        // hides the view. The strike flag is ORed in, so other paint flags are kept.
        if (harga_lama != null && !harga_lama.equals("") && !harga_lama.equals("0")) {
            textViewHargaLama.setText(rupiah.toRupiah(harga_lama));
            textViewHargaLama.setPaintFlags(textViewHargaLama.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewHargaLama.setVisibility(View.VISIBLE);
        } else {
            textViewHargaLama.setVisibility(View.GONE);
        }

        return vi;
    }
}
