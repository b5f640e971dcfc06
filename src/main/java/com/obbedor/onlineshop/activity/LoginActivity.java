package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    DataPref dataPref;
    EditText editTextEmail, editTextPassword;
    String textEmail = "", textPassword = "";
    // 2: back to the cart after login, else home
    int to = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_login);

        dataPref = new DataPref(this);
        int warna = Color.parseColor(dataPref.getColor());

        LinearLayout layoutButtonMasuk = (LinearLayout) findViewById(R.id.layoutButtonMasuk);
        ((GradientDrawable) layoutButtonMasuk.getBackground()).setColor(warna);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(warna));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Masuk"));
        // like the registration form: its own gradient cover instead of the bar
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.rgb((int) (Color.red(warna) * 0.7), (int) (Color.green(warna) * 0.7), (int) (Color.blue(warna) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        to = getIntent().getIntExtra("to", 0);

        findViewById(R.id.layoutBackgroundCover).setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{warna, new Design().lightenColor(warna)}));

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textEmail = editTextEmail.getText().toString();
                textPassword = editTextPassword.getText().toString();
                if (!Patterns.EMAIL_ADDRESS.matcher(textEmail).matches()) {
                    Toast.makeText(LoginActivity.this, "Email tidak valid", Toast.LENGTH_LONG).show();
                } else if (textPassword.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Password belum diisi", Toast.LENGTH_LONG).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    new Login().execute();
                }
            }
        });

        Button buttonDaftar = (Button) findViewById(R.id.buttonDaftar);
        buttonDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                i.putExtra("to", to);
                startActivity(i);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    class Login extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Proses masuk");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", dataPref.getUsername());
            params.put("email", textEmail);
            params.put("password", textPassword);
            return jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/member_login", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (json == null) {
                new ShowToast(LoginActivity.this).ToastError();
                return;
            }
            try {
                String message = json.getString("message");
                if (json.getInt("success") == 1) {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    dataPref.setMember(json.getString("email"), json.getString("nama"), json.getString("kode"),
                            json.getString("telepon"), true);

                    Intent pindah = new Intent(LoginActivity.this, to == 2 ? KeranjangActivity.class : MainFragmentActivity.class);
                    pindah.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(pindah);
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
