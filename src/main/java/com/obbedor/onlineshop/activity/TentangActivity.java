/*
 * Shows a web page in a WebView, tinted with the color stored in DataPref, and sends taps on its
 * links to native screens instead of letting the page navigate. onCreate styles the action bar and
 * status bar, sets up the WebView and its clients, then loads a URL built from the stored username
 * and member name. Pull-to-refresh reloads that same URL, kept in the url field. The WebViewClient
 * turns the refresh spinner on and off from the page callbacks, and both shouldOverrideUrlLoading
 * overloads hand the link to setAction, which picks the activity to start. onStop clears the
 * WebView cache.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TentangActivity extends AppCompatActivity  {

    WebView webViewTentang;
    DataPref dataPref;
    SwipeRefreshLayout swipeRefreshLayoutWebViewTentang;
    LinearLayout layoutLoading;
    /**
     * Starting page, set once in onCreate and read again by the refresh listener, so every pull
     * reloads this page.
     */
    String url;

    LinearLayout layoutUpgrade;
    Button buttonUpgrade;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(this.getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_tentang);

        dataPref = new DataPref(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Tentang Kami");

        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain title set just above with whatever CustomActionBar builds for
        // "Tentang".
        actionBar.setTitle(customActionBar.setActionBar("Tentang"));

        // Window.setStatusBarColor only exists from API 21, so older devices keep the default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int warna = Color.parseColor(dataPref.getColor());
            int red = Color.red(warna);
            int blue = Color.blue(warna);
            int green = Color.green(warna);

            // Darkens each channel to 70% and truncates it for the status bar, e.g. #3366CC (51,
            // 102, 204) becomes (35, 71, 142).
            warna = Color.rgb((int) (red * 0.7), (int) (green  * 0.7), (int) (blue * 0.7));

            Window window = getWindow();
            // Without this flag the window does not paint the status bar background, and
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(warna);
        }

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutUpgrade = (LinearLayout) findViewById(R.id.layoutUpgrade);
        buttonUpgrade = (Button) findViewById(R.id.buttonUpgrade);


        //initialize swipe refresh layout
        swipeRefreshLayoutWebViewTentang = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewTentang);

        layoutUpgrade.setBackgroundColor(Color.parseColor(dataPref.getColor()));



        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        webViewTentang = (WebView) findViewById(R.id.webViewTentang);
        webViewTentang.getSettings().setJavaScriptEnabled(true); // enable javascript

        webViewTentang.getSettings().setGeolocationEnabled(true);
        webViewTentang.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webViewTentang.getSettings().setBuiltInZoomControls(true);
        webViewTentang.getSettings().setDisplayZoomControls(false);
        // Replaces the page's JavaScript confirm() with a native dialog.
        webViewTentang.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // setCancelable(false) forces a press on OK or Cancel, so the JsResult is always
                // answered and the page's confirm() call can return.
                AlertDialog.Builder b =  new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false);

                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.show();
                // Returning true tells the WebView this client shows the dialog and will answer
                // the JsResult itself.
                return true;
            }
        });
        webViewTentang.setHorizontalScrollBarEnabled(false);
        webViewTentang.setVerticalScrollBarEnabled(false);

        webViewTentang.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewTentang.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
                // Turns the spinner on for every load, not only ones started by a pull, and skips
                // the call when it is already spinning.
                if (!swipeRefreshLayoutWebViewTentang.isRefreshing()) {
                    swipeRefreshLayoutWebViewTentang.setRefreshing(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Stops the spinner when a load reports an error, so it does not keep spinning
                // when onPageFinished brings no change.
                if (swipeRefreshLayoutWebViewTentang.isRefreshing()) {
                    swipeRefreshLayoutWebViewTentang.setRefreshing(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (swipeRefreshLayoutWebViewTentang.isRefreshing()) {
                    swipeRefreshLayoutWebViewTentang.setRefreshing(false);
                }
            }

            // Older platforms call this String overload and API 24+ calls the request overload
            // below; both go through setAction, so routing lives in one place.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // true makes the WebView drop the navigation, and false lets it load the link
                // itself.
                return setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return setAction(uri);
            }

            // Every branch sets action to true, so the WebView never follows a tapped link and
            // each tap opens another screen or app. URLs that are not http or https go to the
            // system, links on the store's own hosts are parsed into native screens, redirect
            // links are unwrapped, and any other web link opens in WebViewActivity.
            public boolean setAction(Uri uri) {
                boolean action;
                String url = uri.toString();
                String website = dataPref.getWebsite();
                String username = dataPref.getUsername();
                // Minimal check is for url to start with HTTP or HTTPS
                if ((url.startsWith("http://") || url.startsWith("https://"))){
                    // Check to verify if the hosts are same
                    if((url.startsWith("http://"+username+".storesite.example") ||
                            url.startsWith("http://"+username+".shopsite.example") ||
                            ((url.startsWith("http://"+website)) && website.length()>5) ||
                            url.startsWith("https://"+username+".storesite.example") ||
                            url.startsWith("https://"+username+".shopsite.example") ||
                            ((url.startsWith("https://"+website)) && website.length()>5))) {
                        String full_address = "http://"+username+".storesite.example";
                        if (url.startsWith("http://"+website) && website.length()>5) {
                            full_address = "http://"+website;
                        }
                        if (url.startsWith("https://"+website) && website.length()>5) {
                            full_address = "https://"+website;
                        }
                        if (url.startsWith("https://"+username+".storesite.example")) {
                            full_address = "https://"+username+".storesite.example";
                        }
                        if (url.startsWith("http://"+username+".shopsite.example")) {
                            full_address = "http://"+username+".shopsite.example";
                        }
                        if (url.startsWith("https://"+username+".shopsite.example")) {
                            full_address = "https://"+username+".shopsite.example";
                        }
                        // Removes the host prefix and leaves the path and query, e.g. "/p-15" from
                        // the example above.
                        String pages = url.replaceAll(full_address, "");
                        // Two characters after the leading slash tell the page type
                        String type = pages.length() >= 3 ? pages.substring(1, 3) : "";
                        // Paths shorter than 3 characters give an empty type, which matches none
                        // of the two-letter types and falls through to the exact-path tests and
                        // then the in-app web view.
                        action = true;
                        if (type.equals("p-")) {
                            // "/p-15" splits into ["/p", "15"], so idbarang is "15". If the id is
                            // missing, nothing opens, yet the tap is still consumed.
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), BarangActivity.class);
                                i.putExtra("idbarang", page[1]);
                                startActivity(i);
                            }
                        } else if (type.equals("k-")) {
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                // The category name is always the fixed "Produk", because the path
                                // carries only the id.
                                Intent i = new Intent(getApplicationContext(), KategoriActivity.class);
                                String nama_kategori = "Produk";
                                i.putExtra("idkategori", page[1]);
                                i.putExtra("nama", nama_kategori);
                                startActivity(i);
                            }
                        } else if (type.equals("in")) {
                            String[] page = pages.split("-");
                            // The id must be all digits before Integer.valueOf runs, e.g. "/in-7"
                            // gives bannerId 7, and "/in-x" opens nothing.
                            if (page.length > 1 && page[1].matches("\\d+")) {
                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                i.putExtra("bannerId", Integer.valueOf(page[1]));
                                startActivity(i);
                            }
                        } else if (type.equals("ca")) {
                            // Splits on the literal "?q=", e.g. "/ca?q=red+shoes" gives
                            // "red+shoes". Plus signs become spaces before percent-decoding, so an
                            // encoded %2B still ends up as a literal "+", and the result is "red
                            // shoes".
                            String[] page = pages.split("\\?q=");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), CariActivity.class);
                                i.putExtra("q", Uri.decode(page[1].replace("+", " ")));
                                i.putExtra("data", true);
                                startActivity(i);
                            }
                        } else if (pages.equals("/scan")) {
                            Intent i = new Intent(getApplicationContext(), QRScannerActivity.class);
                            startActivity(i);
                        } else if (type.equals("ak")) {
                            Intent i = new Intent(getApplicationContext(), AccountActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/tentang")) {
                            // Opens a new copy of this same screen on top of the current one.
                            Intent i = new Intent(getApplicationContext(), TentangActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/pembayaran")) {
                            Intent i = new Intent(getApplicationContext(), PembayaranActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/pengiriman")) {
                            Intent i = new Intent(getApplicationContext(), CekOngkirActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/testimoni")) {
                            Intent i = new Intent(getApplicationContext(), TestimoniActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/hubungi")) {
                            Intent i = new Intent(getApplicationContext(), HubungiActivity.class);
                            startActivity(i);
                        } else {
                            // Any other path on the store's hosts opens the full URL in the app's
                            // own web view.
                            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    } else
                    if (url.startsWith("http://golink.example/go") ||
                            url.startsWith("https://golink.example/go") ||
                            url.startsWith("http://www.golink.example/go") ||
                            url.startsWith("https://www.golink.example/go")) {

                        action = true;
                        url = url.replace("http://www.golink.example/go?to=","");
                        url = url.replace("https://www.golink.example/go?to=","");
                        url = url.replace("http://golink.example/go?to=","");
                        url = url.replace("https://golink.example/go?to=","");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Uri.decode(url)));
                        // Catching ActivityNotFoundException keeps the app running when no
                        // installed app can handle the target.
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        action = true;
                        // Web links on any other host open in WebViewActivity rather than inside
                        // this page.
                        Intent i = new Intent(TentangActivity.this, WebViewActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    }
                } else {
                    action = true;
                    // Schemes other than http and https go to whichever app handles them, and the
                    // activity stays if none does.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return action;
            }
        });

        webViewTentang.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //grab url
        url = "https://api.appbuilder.example/data/tentang/?idtoko="+dataPref.getUsername()+"&nama="+Uri.encode(dataPref.getMemberNama());
        // The member name goes through Uri.encode, so spaces and other reserved characters survive
        // in the query, while the username is appended as is.
        webViewTentang.loadUrl(url);

        swipeRefreshLayoutWebViewTentang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the starting URL, not the page on screen; onPageStarted and
                // onPageFinished then turn the spinner on and off.
                webViewTentang.loadUrl(url);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font set in onCreate to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Reports every menu item as handled, though only Up does anything: it closes the screen.
        return true;
    }

    @Override
    protected void onStop() {
        // Passing true also deletes the cache files on disk, so this runs on every stop and the
        // page comes back from the network after each return.
        webViewTentang.clearCache(true);
        super.onStop();
    }
}
