/*
 * Adapts a list of categories to rows that show only each name. The list and inflater are
 * protected so MainKategoriAdapter can reuse them and replace only getView.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.KategoriItem;

import java.util.ArrayList;

public class KategoriAdapter extends BaseAdapter {
    protected ArrayList<KategoriItem> data_kategori = new ArrayList<KategoriItem>();
    /**
     * Shared by all instances and replaced by each constructor call, including the subclass's.
     */
    protected static LayoutInflater inflater = null;

    public KategoriAdapter(Activity activity, ArrayList<KategoriItem> objArray) {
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflating with a null parent ignores the row root's layout params. On a recycled row,
        // only the name is reset.
        View vi = (view == null) ? inflater.inflate(R.layout.list_kategori, null) : view;
        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        textViewNama.setText(data_kategori.get(position).getNama());
        return vi;
    }
}
