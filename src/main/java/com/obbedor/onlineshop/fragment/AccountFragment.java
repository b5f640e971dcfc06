/*
 * Builds the account tab: on creation it inflates the layout, reads store and member settings from
 * DataPref, shows or hides each menu button by its flag and the login state, and wires each tap to
 * open another activity. On every onResume, when the user is logged in, GetData posts the stored
 * username, email and kode to the server and on success refreshes the greeting, saves the name
 * back to DataPref and shows the formatted saldo. The saldo field carries the last fetched raw
 * value to TopUpActivity. The update button runs CheckVersi, which posts versionCode and either
 * offers to open a returned link or toasts the server message.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.HistorySaldoActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.TopUpActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    View v;
    /**
     * Set in onAttach, which the framework calls before onCreateView, and used as the Context for
     * preferences, intents and dialogs.
     */
    private Activity mActivity;

    TextView textViewNama, textViewSaldo;
    CircleImageView circleImageViewProfile;
    LinearLayout layoutHeader, layoutAccountSaldo;
    ProgressBar progressBarSaldo;
    Button buttonProfil, buttonKirimPesan, buttonBiayaPengiriman, buttonPembayaran, buttonKonfirmasiPembayaran, buttonTentang, buttonTestimoni, buttonPerbaruiAplikasi, buttonHubungi, buttonTambahSaldo, buttonRiwayatSaldo, buttonVoucher;

    DataPref dataPref;

    /**
     * Sent as the "versi" parameter in the update check, as a string.
     */
    int versionCode = 145;
    String versionName = "4.58";

    /**
     * Last raw saldo string from the server; stays "0" until the first successful GetData, and
     * that is what TopUpActivity receives if its button is tapped before then.
     */
    String saldo = "0";

    /**
     * The greeting is HELLO_OPEN + name + HELLO_CLOSE, so a name "A" gives "Halo, A!".
     */
    String HELLO_OPEN = "Halo, ";
    String HELLO_CLOSE = "!";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated fresh each time the view is created, so the labels extended below start from
        // the layout's text and are never extended twice.
        v = inflater.inflate(R.layout.fragment_account, container, false);

        // Created here, so onResume and every click handler rely on onCreateView having run first.
        dataPref = new DataPref(mActivity);

        textViewNama = (TextView) v.findViewById(R.id.textViewNama);
        textViewSaldo = (TextView) v.findViewById(R.id.textViewSaldo);

        circleImageViewProfile = (CircleImageView) v.findViewById(R.id.circleImageViewProfile);

        layoutHeader = (LinearLayout) v.findViewById(R.id.layoutHeader);
        layoutAccountSaldo = (LinearLayout) v.findViewById(R.id.layoutAccountSaldo);

        progressBarSaldo = (ProgressBar) v.findViewById(R.id.progressBarSaldo);
        // Stays hidden until GetData starts a request.
        progressBarSaldo.setVisibility(View.GONE);

        buttonProfil = (Button) v.findViewById(R.id.buttonAccountProfil);
        buttonKirimPesan = (Button) v.findViewById(R.id.buttonAccountKirimPesan);
        buttonBiayaPengiriman = (Button) v.findViewById(R.id.buttonAccountBiayaPengiriman);
        buttonPembayaran = (Button) v.findViewById(R.id.buttonAccountPembayaran);
        buttonKonfirmasiPembayaran = (Button) v.findViewById(R.id.buttonAccountKonfirmasiPembayaran);
        buttonTentang = (Button) v.findViewById(R.id.buttonAccountTentang);
        // Appends a space and the store name from DataPref to the label defined in the layout.
        buttonTentang.setText(buttonTentang.getText().toString() + " " + dataPref.getNamaToko());
        buttonHubungi = (Button) v.findViewById(R.id.buttonAccountHubungi);
        buttonHubungi.setText(buttonHubungi.getText().toString() + " " + dataPref.getNamaToko());
        buttonTestimoni = (Button) v.findViewById(R.id.buttonAccountTestimoni);
        buttonPerbaruiAplikasi = (Button) v.findViewById(R.id.buttonAccountPerbaruiAplikasi);
        buttonTambahSaldo = (Button) v.findViewById(R.id.buttonAccountTambahSaldo);
        buttonRiwayatSaldo = (Button) v.findViewById(R.id.buttonAccountRiwayatSaldo);
        buttonVoucher = (Button) v.findViewById(R.id.buttonAccountVoucher);

        // Each menu flag shows its button only when it equals 1; any other value hides it.
        if (dataPref.getMenuPembayaran() == 1) {
            buttonPembayaran.setVisibility(View.VISIBLE);
        } else {
            buttonPembayaran.setVisibility(View.GONE);
        }

        if (dataPref.getMenuPengiriman() == 1) {
            buttonBiayaPengiriman.setVisibility(View.VISIBLE);
        } else {
            buttonBiayaPengiriman.setVisibility(View.GONE);
        }

        if (dataPref.getMenuKonfirmasi() == 1) {
            buttonKonfirmasiPembayaran.setVisibility(View.VISIBLE);
        } else {
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
        }

        if (dataPref.getMenuTestimoni() == 1) {
            buttonTestimoni.setVisibility(View.VISIBLE);
        } else {
            buttonTestimoni.setVisibility(View.GONE);
        }

        // The color string must be one Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        layoutHeader.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        // Uses the name cached in DataPref; GetData replaces it once fresh data arrives.
        textViewNama.setText(HELLO_OPEN + dataPref.getMemberNama() + HELLO_CLOSE);

        if (dataPref.getSaldo() == 1) {
            layoutAccountSaldo.setVisibility(View.VISIBLE);
            textViewSaldo.setVisibility(View.VISIBLE);
        } else {
            layoutAccountSaldo.setVisibility(View.GONE);
            textViewSaldo.setVisibility(View.GONE);
        }

        // Runs after the flag checks, so for a logged-out user it hides these items even when
        // their flags are 1 and replaces the greeting set above.
        if (!dataPref.isLoggedIn()) {
            textViewNama.setText("Akun");
            layoutAccountSaldo.setVisibility(View.GONE);

            buttonProfil.setText("Login");
            buttonKirimPesan.setVisibility(View.GONE);
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
            buttonRiwayatSaldo.setVisibility(View.GONE);
            buttonTambahSaldo.setVisibility(View.GONE);
        }

        // Checked last, so the chat button shows only when the user is logged in and the chat flag
        // is 1.
        if (dataPref.getMenuChat() != 1) {
            buttonKirimPesan.setVisibility(View.GONE);
        }

        // Header, picture and name share one rule: login is checked at tap time, and nothing
        // happens when logged out.
        layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });
        circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });
        textViewNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        buttonTambahSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, TopUpActivity.class);
                // Passes the raw saldo string, not the Rupiah-formatted text shown on screen.
                i.putExtra("saldo", saldo);
                startActivity(i);
            }
        });
        buttonRiwayatSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(HistorySaldoActivity.class);
            }
        });

        buttonProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button opens the profile when logged in and the login screen otherwise,
                // passing to = 1 as an extra.
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                } else {
                    Intent i = new Intent(mActivity, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }
            }
        });
        buttonKirimPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(ChatActivity.class);
            }
        });
        buttonBiayaPengiriman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(CekOngkirActivity.class);
            }
        });
        buttonPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(PembayaranActivity.class);
            }
        });
        buttonKonfirmasiPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(KonfirmasiActivity.class);
            }
        });
        buttonTentang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(TentangActivity.class);
            }
        });
        buttonHubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(HubungiActivity.class);
            }
        });
        buttonTestimoni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(TestimoniActivity.class);
            }
        });
        buttonPerbaruiAplikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created per tap because an AsyncTask instance can be executed only
                // once.
                new CheckVersi().execute();
            }
        });
        buttonVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(VoucherActivity.class);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, so values changed in other screens appear when the user
        // returns; no request is made while logged out.
        if (dataPref.isLoggedIn()) {
            new GetData().execute();
        }
    }

    /**
     * Starts the given activity with no extras; used by every menu item that passes no data.
     */
    public void openClass(Class dstClass) {
        Intent i = new Intent(mActivity, dstClass);
        startActivity(i);
    }

    /**
     * Asks the server whether a newer build exists for versionCode, covering the screen with a
     * non-cancelable progress dialog until the reply arrives.
     */
    class CheckVersi extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any network or parsing exception is printed and becomes a null result, which
            // onPostExecute treats as nothing to show.
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("versi", String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://os.appvendor.example/api/client_api_v2/check_version", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is closed before parsing, so it goes away even when the reply is null or
            // malformed.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (json != null) {
                try {
                    // Both keys must be present; a missing one throws JSONException, which is
                    // printed, and neither dialog nor toast appears.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // success == 1 means a link is returned and offered in a dialog that can only
                    // be closed through its two buttons; any other value just shows message in a
                    // toast.
                    if (success == 1) {
                        // Final so the positive button's listener can read it after this method
                        // returns.
                        final String link = json.getString("link");
                        // Built with create() so the button listeners can refer to alertDialog and
                        // dismiss it themselves.
                        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Pembaruan Aplikasi");
                        alertDialog.setMessage(message);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // The link is handed to whichever app handles ACTION_VIEW for that
                                // URI.
                                i.setData(Uri.parse(link));
                                startActivity(i);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the member's current name and saldo with the credentials stored in DataPref, showing
     * the small progress bar beside the saldo meanwhile.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarSaldo.setVisibility(View.VISIBLE);
            // Clears the old amount so the spinner is not shown next to a stale value.
            textViewSaldo.setText("");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Exceptions yield null, which leaves the cleared saldo text empty once the spinner
            // hides.
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("username", dataPref.getUsername());
                map.put("email", dataPref.getMemberEmail());
                map.put("kode", dataPref.getMemberKode());

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://os.appvendor.example/api/client_api_v2/member_get_data", "POST", map);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the spinner goes away even on a null or failed reply.
            progressBarSaldo.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    json.getString("message");
                    // Fields are updated only when success is 1; any other value leaves the screen
                    // as it was, with the saldo text empty.
                    if (success == 1) {
                        String member_nama = json.getString("nama");
                        textViewNama.setText(HELLO_OPEN + member_nama + HELLO_CLOSE);
                        // Saved back to DataPref so the greeting built in onCreateView shows this
                        // name next time, before any fetch completes.
                        dataPref.setMemberNama(member_nama);
                        String saldo_member = json.getString("saldo");
                        // Kept raw in the field for TopUpActivity; only the on-screen text goes
                        // through Rupiah.toRupiah.
                        saldo = saldo_member;
                        Rupiah rupiah = new Rupiah();
                        textViewSaldo.setText(rupiah.toRupiah(saldo_member));
                        json.getString("profile_picture");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
