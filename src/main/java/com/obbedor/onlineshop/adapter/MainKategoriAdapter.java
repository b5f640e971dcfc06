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
import com.obbedor.onlineshop.model.KategoriItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainKategoriAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<KategoriItem> data_kategori = new ArrayList<KategoriItem>();
    private static LayoutInflater inflater = null;

    public MainKategoriAdapter(Activity activity, ArrayList<KategoriItem> objArray) {
        this.activity = activity;
        data_kategori = objArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data_kategori.size();
    }

    @Override
    public Object getItem(int position) {
        return data_kategori.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = (view == null) ? inflater.inflate(R.layout.list_main_kategori, parent, false) : view;
        KategoriItem kategoriItem = data_kategori.get(position);

        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);
        Picasso.with(activity).load(kategoriItem.getGambar()).placeholder(R.drawable.blank).into(imageViewGambar);

        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        textViewNama.setText(kategoriItem.getNama());
        return vi;
    }
}
