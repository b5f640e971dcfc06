/*
 * Shows the shop's notification screen in two parts. A background task posts the stored username
 * to a notification endpoint and renders the returned HTML body into a text view. A WebView loads
 * a notification page built from the stored username and member name. The swipe-refresh spinner
 * follows the WebView's page start, finish and error callbacks, and a pull reloads the same url
 * field. Every link tap goes through setAction, which opens the shop's own paths in native
 * screens, unwraps redirect links for outside apps and sends other web links to WebViewActivity.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds views and preferences in fields so the anonymous WebView callbacks and the inner AsyncTask
 * can reach them after onCreate returns.
 */
public class PemberitahuanActivity extends AppCompatActivity {

    /**
     * setAction reads the website and username from here on each link tap rather than caching
     * them, so it always uses the current stored values.
     */
    DataPref dataPref;
    NotificationPref notificationPref;
    TextView textViewPemberitahuan;
    WebView webViewPemberitahuan;
    SwipeRefreshLayout swipeRefreshLayoutWebViewPemberitahuan;
    /**
     * Built once in onCreate and reused by the refresh listener, so a pull always reloads the
     * notification page and not a linked page.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font must be set before setContentView so the inflated views pick it up;
        // attachBaseContext below wraps the context that applies it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pemberitahuan);

        dataPref = new DataPref(this);
        notificationPref = new NotificationPref(this);
        // Opening this screen stores false as the notification flag.
        notificationPref.setPrefNotification(false);

        // Color.parseColor throws IllegalArgumentException if the stored color is not a valid
        // color string such as "#RRGGBB", so the stored value must be in that form.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pemberitahuan");

        CustomActionBar customActionBar = new CustomActionBar(PemberitahuanActivity.this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Notifikasi"));

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Status bar uses a darker shade of the theme color
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Each channel is scaled to 70% and the compound assignment truncates back to int,
            // e.g. "#3366CC" gives r 51 to 35, g 102 to 71 and b 204 to 142.
            double per = 0.7;
            r *= per;
            g *= per;
            b *= per;
            col = Color.rgb(r, g, b);

            Window window = getWindow();
            // The status bar color set on the next line is only drawn while this flag is on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        textViewPemberitahuan = (TextView) findViewById(R.id.textViewPemberitahuan);
        // The text view is looked up first so it is ready when onPostExecute runs on the UI
        // thread; the task runs alongside the WebView setup below.
        new GetPemberitahuan().execute();

        swipeRefreshLayoutWebViewPemberitahuan = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewPemberitahuan);
        webViewPemberitahuan = (WebView) findViewById(R.id.webViewPemberitahuan);

        // Scripts, geolocation and script-opened windows are enabled so the notification page's
        // own scripts can run.
        webViewPemberitahuan.getSettings().setJavaScriptEnabled(true);
        webViewPemberitahuan.getSettings().setGeolocationEnabled(true);
        webViewPemberitahuan.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewPemberitahuan.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext())
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.show();

                return true;
            }
        });
        webViewPemberitahuan.setHorizontalScrollBarEnabled(false);
        webViewPemberitahuan.setVerticalScrollBarEnabled(false);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webViewPemberitahuan.getSettings().setBuiltInZoomControls(true);
        webViewPemberitahuan.getSettings().setDisplayZoomControls(false);
        webViewPemberitahuan.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the system to pick the app by the URL
                // and the browsable category alone.
                i.setComponent(null);
                i.setSelector(null);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewPemberitahuan.setWebViewClient(new WebViewClient() {
            // Shows the spinner for each page load unless a pull has already shown it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!swipeRefreshLayoutWebViewPemberitahuan.isRefreshing()) {
                    swipeRefreshLayoutWebViewPemberitahuan.setRefreshing(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (swipeRefreshLayoutWebViewPemberitahuan.isRefreshing()) {
                    swipeRefreshLayoutWebViewPemberitahuan.setRefreshing(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (swipeRefreshLayoutWebViewPemberitahuan.isRefreshing()) {
                    swipeRefreshLayoutWebViewPemberitahuan.setRefreshing(false);
                }
            }

            // This overload serves older API levels and the WebResourceRequest one below serves
            // API 24 and up; both go through setAction so routing is the same on every device.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return setAction(uri);
            }

            // Opens links of the shop's own site in native screens, everything else outside this view
            public boolean setAction(Uri uri) {
                String url = uri.toString();
                String page;
                // Every branch below sets this to true, so the WebView never navigates by itself
                // and the notification page stays loaded after any tap.
                boolean hasil = false;

                String website = dataPref.getWebsite();
                String username = dataPref.getUsername();

                // Links with any other scheme go to the system; if no app handles them the
                // exception is logged and the tap does nothing.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    hasil = true;
                } else {
                    // A link counts as the shop's own when it starts with http or https followed
                    // by the username subdomain on either shop host, or by the custom website,
                    // which only counts when longer than 5 characters so a blank or short stored
                    // value matches nothing.
                    if (url.startsWith("http://" + username + ".shopsite.example") || url.startsWith("http://" + username + ".shophost.example")
                            || (url.startsWith("http://" + website) && website.length() > 5) || url.startsWith("https://" + username + ".shopsite.example")
                            || url.startsWith("https://" + username + ".shophost.example") || (url.startsWith("https://" + website) && website.length() > 5)) {
                        String full_address = "http://" + username + ".shopsite.example";

                        if (url.startsWith("http://" + website) && website.length() > 5) {
                            full_address = "http://" + website;
                        }

                        if (url.startsWith("https://" + website) && website.length() > 5) {
                            full_address = "https://" + website;
                        }

                        if (url.startsWith("https://" + username + ".shopsite.example")) {
                            full_address = "https://" + username + ".shopsite.example";
                        }

                        if (url.startsWith("http://" + username + ".shophost.example")) {
                            full_address = "http://" + username + ".shophost.example";
                        }

                        if (url.startsWith("https://" + username + ".shophost.example")) {
                            full_address = "https://" + username + ".shophost.example";
                        }

                        // Removing the host leaves the path, e.g. "/p-12"; a bare host leaves an
                        // empty page, which matches no type and falls to the final else, opening
                        // WebViewActivity.
                        page = url.replaceAll(full_address, "");
                        // This takes the two characters after the leading slash, e.g. "/p-123"
                        // gives "p-". A page shorter than 3 characters gives an empty type.
                        String tipe = page.length() >= 3 ? page.substring(1, 3) : "";

                        if (tipe.equals("p-")) {
                            // "/p-12" splits into "/p" and "12", so "12" is passed as the product
                            // id string; for "/p-" split drops the trailing empty part, nothing
                            // opens, but the tap is still consumed.
                            String[] id_barang = page.split("-");

                            if (id_barang.length > 1 && !id_barang[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), BarangActivity.class);
                                i.putExtra("idbarang", id_barang[1]);
                                startActivity(i);
                            }

                            hasil = true;
                        } else if (tipe.equals("k-")) {
                            // Same parsing as the product case; the category screen always gets
                            // the fixed name "Produk" since the link carries only the id.
                            String[] id_kategori = page.split("-");

                            if (id_kategori.length > 1 && !id_kategori[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), KategoriActivity.class);
                                String nama_kategori = "Produk";
                                i.putExtra("idkategori", id_kategori[1]);
                                i.putExtra("nama", nama_kategori);
                                startActivity(i);
                            }

                            hasil = true;
                        } else if (tipe.equals("in")) {
                            String[] split_url = page.split("-");

                            // The digits-only check makes sure Integer.valueOf below is never
                            // given non-numeric text.
                            if (split_url.length > 1 && split_url[1].matches("\\d+")) {
                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                // For "/info-7" the bannerId is 7. A link without a numeric part
                                // opens nothing.
                                i.putExtra("bannerId", Integer.valueOf(split_url[1]));
                                startActivity(i);
                            }

                            hasil = true;
                        } else if (tipe.equals("ca")) {
                            // For "/cari?q=sepatu" the query is "sepatu". It is form-encoded in the
                            // URL, so it is decoded first.
                            String[] query = page.split("\\?q=");

                            // Any path starting with "/ca" reaches this branch; without text after
                            // "?q=" nothing opens. The "+" replacement runs before Uri.decode, so
                            // "a+b%2Bc" becomes "a b+c" and an encoded plus survives as a plus.
                            if (query.length > 1 && !query[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), CariActivity.class);
                                i.putExtra("q", Uri.decode(query[1].replace("+", " ")));
                                i.putExtra("data", true);
                                startActivity(i);
                            }

                            hasil = true;
                        } else if (page.equals("/scan")) {
                            Intent i = new Intent(getApplicationContext(), QRScannerActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else if (tipe.equals("ak")) {
                            Intent i = new Intent(getApplicationContext(), AccountActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else if (page.equals("/tentang")) {
                            Intent i = new Intent(getApplicationContext(), TentangActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else if (page.equals("/pembayaran")) {
                            Intent i = new Intent(getApplicationContext(), PembayaranActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else if (page.equals("/pengiriman")) {
                            Intent i = new Intent(getApplicationContext(), CekOngkirActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else if (page.equals("/testimoni")) {
                            Intent i = new Intent(getApplicationContext(), TestimoniActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else if (page.equals("/hubungi")) {
                            Intent i = new Intent(getApplicationContext(), HubungiActivity.class);
                            startActivity(i);

                            hasil = true;
                        } else {
                            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);

                            hasil = true;
                        }
                    } else {
                        // Links that do not belong to the shop either go through the redirect
                        // service, which is handled here, or are plain web links handled in the
                        // else below.
                        if (url.startsWith("http://redirect.example/go") || url.startsWith("https://redirect.example/go")
                                || url.startsWith("http://www.redirect.example/go") || url.startsWith("https://www.redirect.example/go")) {
                            // Stripping the "go?to=" prefix leaves the target URL, which is decoded
                            // and handed to an outside app. A /go link without "?to=" is opened
                            // unchanged.
                            url = url.replace("http://www.redirect.example/go?to=", "");
                            url = url.replace("https://www.redirect.example/go?to=", "");
                            url = url.replace("http://redirect.example/go?to=", "");
                            url = url.replace("https://redirect.example/go?to=", "");

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            i.setSelector(null);
                            // Uri.decode turns the escaped target back into a usable URL, e.g.
                            // "%3A%2F%2F" becomes "://", before the system picks an app for it.
                            i.setData(Uri.parse(Uri.decode(url)));
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                            hasil = true;
                        } else {
                            // All other http and https links open inside the app's own
                            // WebViewActivity rather than in this view.
                            Intent i = new Intent(PemberitahuanActivity.this, WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);

                            hasil = true;
                        }
                    }
                }

                return hasil;
            }
        });

        webViewPemberitahuan.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // The member name is URL-encoded so spaces and symbols survive in the query, e.g. a space
        // becomes "%20"; the username is appended as stored.
        url = "https://os.appbuilder.example/data/pemberitahuan/?idtoko=" + dataPref.getUsername() + "&nama=" + Uri.encode(dataPref.getMemberNama());
        webViewPemberitahuan.loadUrl(url);

        // A pull already shows the spinner, so onPageStarted leaves it alone and onPageFinished or
        // onReceivedError hides it.
        swipeRefreshLayoutWebViewPemberitahuan.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webViewPemberitahuan.loadUrl(url);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set in onCreate to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; any other item is also reported as handled because true
        // is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * An inner, non-static task, so it can read dataPref and update textViewPemberitahuan from
     * onPostExecute.
     */
    class GetPemberitahuan extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        /**
         * An AsyncTask instance can only execute once, so each execute needs a new
         * GetPemberitahuan and with it a new parser.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                HashMap<String, String> params;

                params = new HashMap<>();
                params.put("username", dataPref.getUsername());

                return jsonParser.makeHttpRequest(
                        "https://os.appbuilder.example/api/client_api_v2/get_notification", "POST", params);
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if(json != null){
                try{
                    // A missing "success", "message", "pemberitahuan" or "body" key throws
                    // JSONException, which is logged and leaves the text view unchanged.
                    int sukses = json.getInt("success");
                    String pesan = json.getString("message");

                    // Only 1 fills the text and only 0 shows the server's message; any other
                    // success value shows nothing.
                    if (sukses == 1) {
                        JSONObject pemberitahuan = json.getJSONObject("pemberitahuan");
                        String body = pemberitahuan.getString("body");

                        // The body is decoded twice. For "a\nb", the newline becomes the entity
                        // text "a&lt;br/&gt;b". The first fromHtml plus toString turns that into
                        // the literal "a<br/>b", and the second fromHtml renders it as two lines.
                        Spanned html = Html.fromHtml(body.replace("\n", "&lt;br/&gt;"));

                        String html_pemberitahuan = html.toString();

                        // Setting the text replaces any previous content, so a second load shows
                        // only the latest body.
                        textViewPemberitahuan.setText(Html.fromHtml(html_pemberitahuan));
                    } else if(sukses == 0){
                        Toast.makeText(PemberitahuanActivity.this, pesan, Toast.LENGTH_LONG).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            else {
                // A null result, from an exception or no response, shows the connection error.
                new ShowToast(PemberitahuanActivity.this).ToastError();
            }
        }
    }

    @Override
    protected void onStop() {
        // Clearing with true also deletes cached files on disk, so each load after the screen has
        // been stopped fetches the page from the network; it runs before super.onStop.
        webViewPemberitahuan.clearCache(true);
        super.onStop();
    }
}
