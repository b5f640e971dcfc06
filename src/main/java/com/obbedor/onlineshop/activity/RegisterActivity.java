/*
 * Collects a new member's details, checks them on the device and posts them to the registration
 * API in a background task. onCreate colors the bars and a gradient cover from the stored color
 * and wires the register button. Its click handler copies every field into activity-level strings,
 * checks them in a fixed order and only then starts Register. Register sends those strings from
 * doInBackground; on success it saves the returned member through DataPref and opens the main
 * screen or, when the to extra is 2, the cart, clearing the back stack.
 */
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
import android.text.TextUtils;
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

public class RegisterActivity extends AppCompatActivity {
    //deklarasi
    Design design;
    DataPref dataPref;
    LinearLayout layoutButtonDaftar,layoutBackgroundCover;
    Button buttonRegister;
    EditText editTextNama,editTextEmail,editTextTelepon,editTextAlamat,editTextPassword1,editTextPassword2;

    /**
     * Copies of the form fields taken on each click; Register reads them off the UI thread, so
     * they must be filled before execute() is called.
     */
    String textNama="",textEmail="",textTelepon="",textAlamat="",textPassword1="",textPassword2="";
    /**
     * Destination chosen by the caller through the to extra: 2 opens the cart after registering,
     * and any other value, including a missing extra, opens the main screen.
     */
    int to=0;

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_register);

        //deklarasi dataPref
        dataPref=new DataPref(this);
        design=new Design();

        layoutButtonDaftar=(LinearLayout)findViewById(R.id.layoutButtonDaftar);
        GradientDrawable gradientDrawable=(GradientDrawable)layoutButtonDaftar.getBackground();
        // The button container's background must be a GradientDrawable for this cast to succeed;
        // its fill becomes the store color.
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Pendaftaran");
        //custom action bar
        CustomActionBar customActionBar=new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pendaftaran"));
        // The bar is colored and titled and then hidden, so none of it shows on this screen.
        getSupportActionBar().hide();

        //warna statusbar lebih gelap dari warna utama
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col=Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // The same 70% darkening as elsewhere: a channel of 200 becomes 140.
            col = Color.rgb((int)(r * 0.7), (int)(g * 0.7), (int)(b * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        //intent
        to=getIntent().getIntExtra("to",0);

        layoutBackgroundCover=(LinearLayout)findViewById(R.id.layoutBackgroundCover);

        // Diagonal gradient from the store color at top-left to the color returned by
        // design.lightenColor at bottom-right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {Color.parseColor(dataPref.getColor()),design.lightenColor(Color.parseColor(dataPref.getColor()))});

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackgroundCover.setBackgroundDrawable(drawable);
        } else {
            layoutBackgroundCover.setBackground(drawable);
        }

        editTextNama=(EditText)findViewById(R.id.editTextNama);
        editTextEmail=(EditText)findViewById(R.id.editTextEmail);
        editTextTelepon=(EditText)findViewById(R.id.editTextTelepon);
        editTextAlamat=(EditText)findViewById(R.id.editTextAlamat);
        editTextPassword1=(EditText)findViewById(R.id.editTextPassword1);
        editTextPassword2=(EditText)findViewById(R.id.editTextPassword2);
        buttonRegister=(Button)findViewById(R.id.buttonRegister);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                textNama=editTextNama.getText().toString();
                textEmail=editTextEmail.getText().toString();
                textAlamat=editTextAlamat.getText().toString();
                textTelepon=editTextTelepon.getText().toString();
                textPassword1=editTextPassword1.getText().toString();
                textPassword2=editTextPassword2.getText().toString();


                //validasi input
                if (textNama.length()>3) {
                    editTextNama.setError(null);
                    if (textAlamat.length() > 9) {
                        editTextAlamat.setError(null);
                        if (isValidEmail(textEmail)) {
                            editTextEmail.setError(null);
                            if (textTelepon.length() > 8) {
                                editTextTelepon.setError(null);
                                if (textPassword1.length() > 3) {
                                    editTextPassword1.setError(null);
                                    // Both password errors are cleared once the first password is
                                    // long enough; a mismatch sets the second one again just
                                    // below.
                                    editTextPassword2.setError(null);

                                    if (textPassword1.equals(textPassword2)) {
                                        editTextPassword2.setError(null);
                                        //Hide keyboard ketika tombol Daftar ditekan
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // Closes the keyboard before the request starts so it does
                                        // not cover the progress dialog.
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                        //Eksekusi asynctask pendaftaran
                                        new Register().execute();
                                    } else {
                                        editTextPassword2.setError("Password tidak sama");
                                    }
                                } else {
                                    editTextPassword1.setError("Password terlalu singkat");
                                }
                            } else {
                                editTextTelepon.setError("Nomor telepon tidak valid");
                            }
                        } else {
                            editTextEmail.setError("Email tidak valid");
                        }
                    }
                    else {
                        editTextAlamat.setError("Masukkan alamat yang valid");
                    }
                }
                else {
                    editTextNama.setError("Tulis nama lengkap");
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Method untuk melakukan pengecekan email valid atau tidak
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    //AsyncTask
    class Register extends AsyncTask<String, String, JSONObject> {
        /**
         * Shown in onPreExecute and closed in onPostExecute; it is not cancelable, so the user
         * stays on it while the request runs.
         */
        ProgressDialog progressDialog;
        //Buat objek JSONParser
        JSONParser jsonParser = new JSONParser();
        @Override
        protected void onPreExecute() {
            //Buat progres dialog
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("Proses pendaftaran");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                //Buat parameternya lalu tambahkan data ke objek
                HashMap<String, String> params = new HashMap<>();
                // The store username from DataPref is sent along with the field copies taken on
                // click.
                params.put("username", dataPref.getUsername());
                params.put("email", textEmail);
                params.put("password", textPassword1);
                params.put("telepon", textTelepon);
                params.put("alamat", textAlamat);
                params.put("nama", textNama);
                params.put("versi", "20190904");

                //Konfigurasikan link web service dan parameternya
                JSONObject json = jsonParser.makeHttpRequest("https://api.shopbuilder.example/api/client_api_v2/member_register", "POST", params);

                // A null result, whether from no response or an exception, makes onPostExecute
                // dismiss the dialog and show the connection error.
                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        //Method yang berjalan setelah doInBackground
        @Override
        protected void onPostExecute(JSONObject json) {

            // The dialog is closed first so every outcome, including a null response, leaves the
            // screen usable.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {

                try {
                    //Ambil success berupa angka 1 atau 0
                    int success = json.getInt("success");
                    //Ambil message berupa string
                    String message = json.getString("message");

                    // success 1 means registered: the member is saved and the user enters the app;
                    // any other value only shows the server message. A missing key throws
                    // JSONException, which is only logged, so then nothing is shown.
                    if (success == 1) {

                        //Tampilkan pesan dari hasil JSON
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();

                        String nama=json.getString("nama");
                        String kode=json.getString("kode");
                        String email=json.getString("email");
                        String telepon=json.getString("telepon");

                        // Stores the values returned by the server rather than the ones typed into
                        // the form.
                        dataPref.setMember(email,nama,kode,telepon,true);

                        //Ganti activity (masuk ke aplikasi)
                        Intent pindah = new Intent(RegisterActivity.this, MainFragmentActivity.class);
                        if(to==2){
                            pindah = new Intent(RegisterActivity.this, KeranjangActivity.class);
                        }
                        // NEW_TASK together with CLEAR_TASK empties the current task, so back from
                        // the next screen leaves the app instead of returning to registration.
                        pindah.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(pindah);
                    } else {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means no parsed response came back, through a network failure or
                // an exception in doInBackground; ShowToast's ToastError reports it.
                new ShowToast(RegisterActivity.this).ToastError();
            }
        }
    }

}
