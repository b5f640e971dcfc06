/*
 * Only getView differs from KategoriAdapter. It inflates a cell layout and loads each category's
 * picture through Picasso, showing a blank placeholder until the picture arrives; count, items and
 * ids come from the parent.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.KategoriItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// The home's category cells: KategoriAdapter's list with each category's picture.
public class MainKategoriAdapter extends KategoriAdapter {
    /**
     * Kept only as Picasso's context, because the parent does not store the activity.
     */
    private Activity activity;

    public MainKategoriAdapter(Activity activity, ArrayList<KategoriItem> objArray) {
        super(activity, objArray);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Unlike the parent, this passes the parent view without attaching to it, so the cell's
        // layout params take effect.
        View vi = (view == null) ? inflater.inflate(R.layout.list_main_kategori, parent, false) : view;
        KategoriItem kategoriItem = data_kategori.get(position);

        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);
        Picasso.with(activity).load(kategoriItem.getGambar()).placeholder(R.drawable.blank).into(imageViewGambar);

        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        textViewNama.setText(kategoriItem.getNama());
        return vi;
    }
}
