/*
 * Supplies a list widget with one row per VoucherItem, each built from the layout_voucher_list
 * layout. Every row gets a diagonal gradient background from the color stored in DataPref, shows
 * the item's Jenisvoucher and Keterangan, and puts the Kodevoucher on a button. Tapping that
 * button copies the code to the system clipboard and confirms with a Snackbar. The list passed in
 * is held by reference, so after the caller changes it the rows only update once
 * notifyDataSetChanged is called.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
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

public class VoucherAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<VoucherItem> data_voucher = new ArrayList<VoucherItem>();
    /**
     * Static, so it is replaced by each new constructor call; getView reads it to inflate rows.
     */
    private static LayoutInflater inflater = null;

    public VoucherAdapter(Activity activity, ArrayList<VoucherItem> objArray) {
        this.activity = activity;
        data_voucher = objArray;
        // Must run before any getView call, which inflates rows through this field.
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
        // Row ids are simply positions, so an id changes whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final View vi;
        // Reuses a recycled row when the list offers one; otherwise inflates a new one with no
        // parent, so the root's layout parameters from the XML are not applied.
        vi = (view == null) ? inflater.inflate(R.layout.layout_voucher_list, null) : view;
        // Every view below is set again on each call, because a recycled row still shows whatever
        // item it was bound to before.
        final VoucherItem voucherItem = data_voucher.get(position);
        DataPref dataPref = new DataPref(activity);
        Design design = new Design();

        LinearLayout layoutBackground = (LinearLayout) vi.findViewById(R.id.layoutBackground);
        // dataPref.getColor() must return a string Color.parseColor accepts, such as "#RRGGBB", or
        // it throws IllegalArgumentException and the row is not built; the gradient runs from that
        // color at top left to design.lightenColor of it at bottom right.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor(dataPref.getColor()), design.lightenColor(Color.parseColor(dataPref.getColor()))});
        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackground.setBackgroundDrawable(gd);
        } else {
            layoutBackground.setBackground(gd);
        }

        final TextView textViewJudul = (TextView) vi.findViewById(R.id.textViewJudul);
        textViewJudul.setText(voucherItem.getJenisvoucher());

        TextView textViewKeterangan = (TextView) vi.findViewById(R.id.textViewKeterangan);
        textViewKeterangan.setText(voucherItem.getKeterangan());

        TextView textViewKodeVoucher = (TextView) vi.findViewById(R.id.textViewKodeVoucher);
        // This text view also belongs to the layout VoucherSelectAdapter uses; here it is hidden
        // and the code is shown on the button instead.
        textViewKodeVoucher.setVisibility(View.GONE);

        Button buttonKodeVoucher = (Button) vi.findViewById(R.id.buttonKodeVoucher);
        buttonKodeVoucher.setText(voucherItem.getKodevoucher());
        // Setting a new listener replaces the one a recycled row had, so a tap always copies the
        // code of the item now at this position.
        buttonKodeVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the captured item at tap time rather than from the button's text.
                String kode_voucher = voucherItem.getKodevoucher();
                // ClipData and android.content.ClipboardManager exist from API 11; older releases
                // only have android.text.ClipboardManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Kode voucher", kode_voucher);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(kode_voucher);
                }
                // Anchored on the title view so Snackbar can find a parent layout to attach to.
                Snackbar.make(textViewJudul, "Kode voucher disalin", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        return vi;
    }
}
