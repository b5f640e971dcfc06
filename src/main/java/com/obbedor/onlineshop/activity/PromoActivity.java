/*
 * Shows a store banner page in a WebView and turns every link tapped inside it into a native
 * screen or an intent instead of loading it in place. onCreate first colors the action and status
 * bars from the stored color. It then configures the WebView with a chrome client for JavaScript
 * confirms, a download listener and a client whose setAction method routes URLs. Last, it loads
 * the banner address built from the bannerId extra into the url field. The swipe-to-refresh
 * listener reloads that same field, and the page start, finish and error callbacks switch the
 * refresh spinner on and off. onStop clears the WebView cache.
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
import android.widget.LinearLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PromoActivity extends AppCompatActivity {
    //deklarasi
    DataPref dataPref;
    /**
     * Banner address built in onCreate and read again by the refresh listener, so a pull always
     * reloads the banner; the url inside setAction is a separate local that shadows it.
     */
    String url;
    SwipeRefreshLayout swipeRefreshLayoutWebViewPromo;
    WebView webViewPromo;
    /**
     * Loading panel from the layout; it is hidden at start, and the swipe-refresh spinner shows
     * load progress instead.
     */
    LinearLayout layoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so the views inflated from the
        // layout pick it up through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_promo);

        //konfigurasi
        dataPref=new DataPref(this);
        // dataPref.getColor() must return a string Color.parseColor accepts, such as a #RRGGBB
        // value, otherwise parseColor throws an IllegalArgumentException and onCreate stops here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Info");
        //custom action bar
        CustomActionBar customActionBar=new CustomActionBar(this);
        // Replaces the plain title set just above with the title CustomActionBar builds from the
        // same text.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Info"));

        //warna statusbar lebih gelap dari warna utama
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col=Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Each channel is scaled to 70% and truncated, for example #3366CC (51, 102, 204)
            // becomes (35, 71, 142), a darker shade for the status bar.
            col = Color.rgb((int)(r * 0.7), (int)(g * 0.7), (int)(b * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        //loading
        layoutLoading=(LinearLayout)findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);

        //deklarasi id
        swipeRefreshLayoutWebViewPromo=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayoutWebViewPromo);
        webViewPromo=(WebView)findViewById(R.id.webViewPromo);

        //webview
        webViewPromo.getSettings().setJavaScriptEnabled(true);
        webViewPromo.getSettings().setGeolocationEnabled(true);
        webViewPromo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewPromo.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // The dialog can't be dismissed by back or an outside tap, so the page's confirm()
                // call stays pending until OK calls confirm or Cancel calls cancel; returning true
                // tells the WebView the app shows its own dialog.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.show();
                return true;
            }
        });

        webViewPromo.setHorizontalScrollBarEnabled(false);
        webViewPromo.setVerticalScrollBarEnabled(false);
        // Downloads are not saved by the WebView; the link is passed to the system as an
        // ACTION_VIEW intent for the raw URL.
        webViewPromo.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(url));
                startActivity(in);
            }
        });
        webViewPromo.setWebViewClient(new WebViewClient(){

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The checks keep setRefreshing from being called when the spinner is already in
                // the wanted state; starting it here makes it cover loads begun by code as well as
                // by a pull.
                if(!swipeRefreshLayoutWebViewPromo.isRefreshing()){swipeRefreshLayoutWebViewPromo.setRefreshing(true);}
            }
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Stops the spinner when a load fails; this overload, taking a WebResourceRequest,
                // is only called by the WebView on API 23 and later.
                if(swipeRefreshLayoutWebViewPromo.isRefreshing()){swipeRefreshLayoutWebViewPromo.setRefreshing(false);}
            }
            public void onPageFinished(WebView view, String url) {
                if(swipeRefreshLayoutWebViewPromo.isRefreshing()){swipeRefreshLayoutWebViewPromo.setRefreshing(false);}
            }
            @SuppressWarnings("deprecation")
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
            // Decides where a tapped URL goes and returns whether the WebView should skip loading
            // it. Every branch sets override to true, so the WebView never follows a link itself:
            // store links open native screens, redirect links open their target, other web links
            // open WebViewActivity and other schemes go to ACTION_VIEW.
            public boolean setAction(Uri uri){
                boolean override = false;

                String url = uri.toString();
                String website = dataPref.getWebsite();
                String username = dataPref.getUsername();
                String full_address;
                String pages;


                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // A store link starts with the user's subdomain on either store host, or with
                    // the configured website, in http or https. The length check keeps a short or
                    // blank website setting from reducing the prefix to the bare scheme, which
                    // would match any link.
                    if(url.startsWith("http://"+username+".storesite.example") ||
                            url.startsWith("http://"+username+".shoplink.example") ||
                            (url.startsWith("http://"+website) && website.length()>5) ||
                            url.startsWith("https://"+username+".storesite.example") ||
                            url.startsWith("https://"+username+".shoplink.example") ||
                            (url.startsWith("https://"+website) && website.length()>5)){
                        full_address = "http://"+username+".storesite.example";

                        if(url.startsWith("http://"+website) && website.length()>5){
                            full_address = "http://"+website;
                        }
                        if(url.startsWith("https://"+website) && website.length()>5){
                            full_address = "https://"+website;
                        }
                        if(url.startsWith("https://"+username+".storesite.example")){
                            full_address = "https://"+username+".storesite.example";
                        }
                        if(url.startsWith("http://"+username+".shoplink.example")){
                            full_address = "http://"+username+".shoplink.example";
                        }
                        if(url.startsWith("https://"+username+".shoplink.example")){
                            full_address = "https://"+username+".shoplink.example";
                        }

                        //deteksi link halaman toko
                        pages = url.replaceAll(full_address, "");
                        // pages is the URL minus the store prefix, such as /p-12, and type is the
                        // two characters after its leading slash: /p-12 gives p-, /cari?q=x gives
                        // ca, and a path shorter than three characters gives an empty type that
                        // falls through to WebViewActivity.
                        String type = pages.length() >= 3 ? pages.substring(1, 3) : "";
                        // Set before the branches so a store link that matches a type but carries
                        // no usable id still counts as handled; such a tap opens nothing.
                        override = true;
                        if (type.equals("p-")) {
                            // Splitting /p-12 on the dash gives [/p, 12], so page[1] is the id
                            // sent as idbarang; with more dashes, as in /p-12-x, only the part
                            // between the first and second dash is used.
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent intent = new Intent(getApplicationContext(), BarangActivity.class);
                                intent.putExtra("idbarang", page[1]);
                                startActivity(intent);
                            }
                        }
                        else if (type.equals("k-")) {
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent intent = new Intent(getApplicationContext(), KategoriActivity.class);
                                // Category links carry no name, so the fixed label Produk is
                                // passed as nama.
                                String nama_kategori="Produk";
                                intent.putExtra("idkategori", page[1]);
                                intent.putExtra("nama", nama_kategori);
                                startActivity(intent);
                            }
                        } else if (type.equals("in")) {
                            String[] page = pages.split("-");
                            // Only an all-digit second part is accepted, so Integer.valueOf gets a
                            // number; any path starting /in, such as /in-5, reopens this activity
                            // with bannerId 5.
                            if (page.length > 1 && page[1].matches("\\d+")) {
                                Intent intent = new Intent(getApplicationContext(), PromoActivity.class);
                                intent.putExtra("bannerId", Integer.valueOf(page[1]));
                                startActivity(intent);
                            }
                        } else if (type.equals("ca")) {
                            // A search link like "/cari?q=shoes" splits into ["/cari", "shoes"].
                            // The query is form-encoded in the URL, so it is decoded first.
                            String[] page = pages.split("\\?q=");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent intent = new Intent(getApplicationContext(), CariActivity.class);
                                intent.putExtra("q", Uri.decode(page[1].replace("+", " ")));
                                intent.putExtra("data", true);
                                startActivity(intent);
                            }
                        } else if (pages.equals("/scan")) {
                            Intent intent = new Intent(getApplicationContext(), QRScannerActivity.class);
                            startActivity(intent);
                        } else if (type.equals("ak")) {
                            Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                            startActivity(intent);
                        } else if (pages.equals("/tentang")) {
                            Intent intent = new Intent(getApplicationContext(), TentangActivity.class);
                            startActivity(intent);
                        } else if (pages.equals("/pembayaran")) {
                            Intent intent = new Intent(getApplicationContext(), PembayaranActivity.class);
                            startActivity(intent);
                        } else if (pages.equals("/pengiriman")) {
                            Intent intent = new Intent(getApplicationContext(), CekOngkirActivity.class);
                            startActivity(intent);
                        } else if (pages.equals("/testimoni")) {
                            Intent intent = new Intent(getApplicationContext(), TestimoniActivity.class);
                            startActivity(intent);
                        } else if (pages.equals("/hubungi")) {
                            Intent intent = new Intent(getApplicationContext(), HubungiActivity.class);
                            startActivity(intent);
                        } else {
                            // Store paths with no native screen open the full URL in a separate
                            // WebViewActivity.
                            override = true;
                            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                    else if(url.startsWith("http://golink.example/go") || url.startsWith("https://golink.example/go") || url.startsWith("http://www.golink.example/go") || url.startsWith("https://www.golink.example/go")){
                        override = true;
                        // All four redirect prefixes are stripped. What remains after "to=" is
                        // decoded and opened by whatever app handles it.
                        url = url.replace("http://www.golink.example/go?to=","")
                                .replace("https://www.golink.example/go?to=","")
                                .replace("http://golink.example/go?to=","")
                                .replace("https://golink.example/go?to=","");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Uri.decode(url)));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Web links outside the store and redirect hosts also open in
                        // WebViewActivity instead of this WebView.
                        override = true;
                        Intent intent = new Intent(PromoActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
                else{
                    // Non-http schemes are never loaded in the WebView. They go to the system as
                    // ACTION_VIEW; a scheme that no app handles opens nothing.
                    override = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return override;
            }
        });

        webViewPromo.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //intent
        int bannerId=getIntent().getIntExtra("bannerId",1);
        // bannerId is 1 when the extra is absent; the member name is URI-encoded so spaces survive
        // in the query, for example A B is sent as A%20B.
        url="https://api.shopbuilder.example/data/banner/?idtoko="+dataPref.getUsername()+"&banner="+bannerId+"&nama="+Uri.encode(dataPref.getMemberNama());
        webViewPromo.loadUrl(url);

        //onrefreshlistener
        swipeRefreshLayoutWebViewPromo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Reloads the banner from the url field; onPageStarted keeps the spinner on and
                // onPageFinished or onReceivedError turns it off.
                webViewPromo.loadUrl(url);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured font when views are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) finishes the activity; every item, handled or not, returns true,
        // which marks the selection as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // clearCache(true) also deletes the files cached on disk, so pages loaded afterwards are
        // fetched again from the network.
        webViewPromo.clearCache(true);
        super.onStop();
    }
}
