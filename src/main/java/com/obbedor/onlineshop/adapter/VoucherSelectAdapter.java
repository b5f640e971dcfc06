/*
 * Binds a list of VoucherItem objects to rows of the same layout_voucher_list layout that
 * VoucherAdapter uses, but as a read-only display: the Kodevoucher appears as text and the copy
 * button is hidden. Background, title and description are built as in VoucherAdapter, from the
 * DataPref color and the item's Jenisvoucher and Keterangan. The list is kept by reference, so
 * changes to it appear only after notifyDataSetChanged.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;

public class VoucherSelectAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<VoucherItem> data_voucher = new ArrayList<VoucherItem>();
    /**
     * Static and overwritten by each constructor; getView depends on it having been set.
     */
    private static LayoutInflater inflater = null;

    public VoucherSelectAdapter(Activity activity, ArrayList<VoucherItem> objArray) {
        this.activity = activity;
        data_voucher = objArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data_voucher.size();
    }

    @Override
    public Object getItem(int position) {
        return data_voucher.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id shifts when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final View vi;
        // Recycled rows are reused; new rows are inflated without a parent view.
        vi = (view == null) ? inflater.inflate(R.layout.layout_voucher_list, null) : view;
        final VoucherItem voucherItem = data_voucher.get(position);
        DataPref dataPref = new DataPref(activity);
        // Every view below is set on each call because a recycled row keeps the values of the item
        // it showed last.
        Design design = new Design();

        LinearLayout layoutBackground = (LinearLayout) vi.findViewById(R.id.layoutBackground);
        // Throws IllegalArgumentException if the stored color string cannot be parsed; the
        // gradient goes from that color to its lightened value, top left to bottom right.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor(dataPref.getColor()), design.lightenColor(Color.parseColor(dataPref.getColor()))});
        // API levels below 16 lack setBackground, hence the older call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackground.setBackgroundDrawable(gd);
        } else {
            layoutBackground.setBackground(gd);
        }

        TextView textViewJudul = (TextView) vi.findViewById(R.id.textViewJudul);
        textViewJudul.setText(voucherItem.getJenisvoucher());

        TextView textViewKeterangan = (TextView) vi.findViewById(R.id.textViewKeterangan);
        textViewKeterangan.setText(voucherItem.getKeterangan());

        TextView textViewKodeVoucher = (TextView) vi.findViewById(R.id.textViewKodeVoucher);
        textViewKodeVoucher.setText(voucherItem.getKodevoucher());
        // Visibility is set explicitly on every bind, since the same layout is also used with the
        // code text hidden and the button shown.
        textViewKodeVoucher.setVisibility(View.VISIBLE);

        Button buttonKodeVoucher = (Button) vi.findViewById(R.id.buttonKodeVoucher);
        // No click listener is attached here; with the button hidden this adapter offers no copy
        // action.
        buttonKodeVoucher.setVisibility(View.GONE);

        return vi;
    }
}
