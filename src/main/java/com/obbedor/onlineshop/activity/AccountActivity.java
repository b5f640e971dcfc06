/*
 * Shows the logged-in member's name, email and phone from DataPref, then a background task fetches
 * the balance and profile picture from the server and fills them in. A member who is not logged in
 * is sent on to LoginActivity, and this screen closes before any view is bound or any request is
 * made. The logout button clears the stored member data and restarts MainFragmentActivity on a new
 * task. The theme color stored in DataPref colors the action bar and the header, and a darker
 * shade of it colors the status bar.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** The member's profile, balance and logout. */
public class AccountActivity extends AppCompatActivity {
    DataPref dataPref;
    TextView textViewSaldo;
    CircleImageView circleImageViewProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is set before setContentView so the views inflated next pick it up;
        // attachBaseContext wraps the context so the font is applied.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_account);

        dataPref = new DataPref(this);
        // One parsed color serves the action bar, the status bar and the header; Color.parseColor
        // throws IllegalArgumentException if the stored string is not a color.
        int warna = Color.parseColor(dataPref.getColor());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(warna));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Akun"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each channel is scaled to 70% and truncated, e.g. red 200 becomes 140 and 255
            // becomes 178, giving a darker shade for the status bar.
            int col = Color.rgb((int) (Color.red(warna) * 0.7), (int) (Color.green(warna) * 0.7), (int) (Color.blue(warna) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        // the home menu's "akun" link opens this screen whatever the login state
        if (!dataPref.isLoggedIn()) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("to", 1);
            // The extra is passed on to LoginActivity as it stands; finish() and return keep this
            // screen off the back stack and stop before GetData can run for a logged-out user.
            startActivity(i);
            finish();
            return;
        }

        findViewById(R.id.layoutHeader).setBackgroundColor(warna);
        circleImageViewProfile = (CircleImageView) findViewById(R.id.circleImageViewProfile);
        textViewSaldo = (TextView) findViewById(R.id.textViewSaldo);
        ((TextView) findViewById(R.id.textViewNama)).setText(dataPref.getMemberNama());
        ((TextView) findViewById(R.id.textViewEmail)).setText(dataPref.getMemberEmail());
        ((TextView) findViewById(R.id.textViewTelepon)).setText(dataPref.getMemberTelepon());

        findViewById(R.id.buttonKeluar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulls and false clear the member fields and the logged-in flag, so the next
                // visit to this screen redirects to login.
                dataPref.setMember(null, null, null, null, false);
                Intent i = new Intent(AccountActivity.this, MainFragmentActivity.class);
                // NEW_TASK with CLEAR_TASK drops the whole back stack, this screen included, so
                // Back cannot return to the logged-out account page.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Started only after both views are bound, because onPostExecute writes into textViewSaldo
        // and circleImageViewProfile.
        new GetData().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the stored username, member email and member code, and on success shows the balance
     * formatted by Rupiah and loads the profile picture.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", dataPref.getUsername());
            params.put("email", dataPref.getMemberEmail());
            params.put("kode", dataPref.getMemberKode());
            return jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/member_get_data", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // No response leaves the balance at its layout text and shows no message.
            if (json == null) {
                return;
            }
            try {
                // A missing "success", "saldo" or "profile_picture" key throws JSONException,
                // which is only logged.
                if (json.getInt("success") == 1) {
                    textViewSaldo.setText(new Rupiah().toRupiah(json.getString("saldo")));
                    Picasso.with(AccountActivity.this).load(json.getString("profile_picture"))
                            .placeholder(R.drawable.default_profile).into(circleImageViewProfile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
