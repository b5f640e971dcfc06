/*
 * Shows the shop's payment page in a WebView and sends every link tapped on it to a native screen
 * or an outside app. onCreate applies the default font, tints the action bar and status bar with
 * the saved theme color, then sets up the WebView: a JavaScript confirm dialog, a download
 * handoff, and a WebViewClient whose setAction routes links. The stored website and username
 * decide which links count as the shop's own. The swipe-refresh spinner follows page loading, and
 * a pull reloads the first address. onStop clears the WebView cache.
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

public class PembayaranActivity extends AppCompatActivity {
    /**
     * Gives the theme color, website, username and member name; setAction reads website and
     * username again on each click, so it uses the values stored at that moment.
     */
    DataPref dataPref;
    LinearLayout layoutLoading;
    SwipeRefreshLayout swipeRefreshLayoutWebViewPembayaran;
    WebView webViewPembayaran;
    /**
     * Built once in onCreate and kept in a field so the refresh listener reloads the same address;
     * the local url inside setAction shadows it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflated below picks up the default font
        // through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pembayaran);


        dataPref = new DataPref(this);
        // Color.parseColor throws IllegalArgumentException if the stored string is not a color it
        // can parse, and the same stored value is parsed again for the status bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pembayaran");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // The title from CustomActionBar.setActionBar replaces the plain title set two lines
        // above.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pembayaran"));

        // Status bar uses a darker shade of the theme color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int backgroundColor = Color.parseColor(dataPref.getColor());
            int r =Color.red(backgroundColor);
            int b =Color.blue(backgroundColor);
            int g =Color.green(backgroundColor);
            // Compound assignment casts back to int and truncates, so each channel drops to 70
            // percent rounded down; 255 becomes 178 and 200 becomes 140.
            r *=.7;
            g *=.7;
            b *=.7;
            backgroundColor=Color.rgb(r, g, b);
            Window window = getWindow();
            // setStatusBarColor has an effect only while the window draws the system bar
            // backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(backgroundColor);
        }


        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        swipeRefreshLayoutWebViewPembayaran = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewPembayaran);

        webViewPembayaran = (WebView) findViewById(R.id.webViewPembayaran);
        webViewPembayaran.getSettings().setJavaScriptEnabled(true);
        webViewPembayaran.getSettings().setGeolocationEnabled(true);
        // Lets scripts in the page open windows without a user gesture.
        webViewPembayaran.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewPembayaran.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webViewPembayaran.getSettings().setDisplayZoomControls(false);
        // Returning true from onJsConfirm tells the WebView the app shows the dialog itself;
        // because it cannot be cancelled, the page's confirm() call always ends with either
        // confirm or cancel from one of the two buttons.
        webViewPembayaran.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
                return true;
            }
        });

        webViewPembayaran.setHorizontalScrollBarEnabled(false);
        webViewPembayaran.setVerticalScrollBarEnabled(false);
        // Hands a download link to whichever app views it; startActivity is not wrapped here, so a
        // link no app can open throws ActivityNotFoundException. setDownloadListener holds one
        // listener, so the identical one set after the WebViewClient is the one that stays.
        webViewPembayaran.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewPembayaran.setWebViewClient(new WebViewClient(){
            // Shows the spinner on each page start, including the loads made by a pull to refresh,
            // where it is already spinning.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!swipeRefreshLayoutWebViewPembayaran.isRefreshing())
                    swipeRefreshLayoutWebViewPembayaran.setRefreshing(true);
            }
            // This overload of onReceivedError is called on API 23 and later; on older devices the
            // spinner is stopped only by onPageFinished.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (swipeRefreshLayoutWebViewPembayaran.isRefreshing())
                    swipeRefreshLayoutWebViewPembayaran.setRefreshing(false);
            }

            public void onPageFinished (WebView view, String url) {
                if (swipeRefreshLayoutWebViewPembayaran.isRefreshing())
                    swipeRefreshLayoutWebViewPembayaran.setRefreshing(false);
            }

            // Older devices call this String overload, API 24 and later call the request overload
            // below; both route through setAction.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return setAction(uri);
            }

            // Shop links open native screens; every other link leaves this WebView
            public boolean setAction(Uri uri){
                String url = null;
                String full_address = null;
                String pages = null;
                String type = null;
                // check is set to true in every branch, so setAction always returns true and the
                // WebView never loads a clicked link itself; each link ends in an Intent or in
                // nothing.
                boolean check = true;
                url = uri.toString();
                String website = dataPref.getWebsite();
                String username = dataPref.getUsername();
                // Non-web schemes such as tel: or mailto: are passed to whichever app handles
                // them; a scheme that no app handles opens nothing.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    check = true;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http://"+username+".storefront.example") || url.startsWith("http://"+username+".shopmirror.example")|| (url.startsWith("http://" + website) && website.length() > 5) || url.startsWith("https://"+username+".storefront.example") ||  url.startsWith("https://"+username+".shopmirror.example") || (url.startsWith("https://"+website) && website.length() > 5)) {
                    // Defaults to the http storefront base, which is replaced when the link
                    // matches the website, the https storefront or the mirror.
                    full_address = "http://"+username+".storefront.example";
                    if(url.startsWith("http://" + website) && website.length() > 5){
                        full_address = "http://" + website;

                    }
                    if(url.startsWith("https://" + website) && website.length() > 5){
                        full_address = "https://" + website;

                    }
                    if(url.startsWith("https://"+username+".storefront.example")){
                        full_address = "https://"+username+".storefront.example";
                    }
                    if(url.startsWith("http://"+username+".shopmirror.example")){
                        full_address = "http://"+username+".shopmirror.example";
                    }
                    if(url.startsWith("https://"+username+".shopmirror.example")){
                        full_address = "https://"+username+".shopmirror.example";
                    }
                    pages = url.replaceAll(full_address, "");
                    // type is the two characters after the leading slash; "/p-123" gives "p-". A
                    // shorter path gives an empty type and falls through to WebViewActivity.
                    type = pages.length() >= 3 ? pages.substring(1, 3) : "";
                    check = true;
                    if (type.equals("p-")){
                        // "/p-123" splits into "/p" and "123"; only page[1] is used, so
                        // "/p-12-red" passes "12" as the id. "/p-" alone gives one element and
                        // opens nothing.
                        String[] page = pages.split("-");
                        if (page.length > 1 && !page[1].equals("")){
                            Intent i = new Intent(getApplicationContext(), BarangActivity.class);
                            i.putExtra("idbarang", page[1]);
                            startActivity(i);
                        }
                    } else if (type.equals("k-")){
                        String[] page = pages.split("-");
                        if (page.length > 1 && !page[1].equals("")){
                            Intent i = new Intent(getApplicationContext(), KategoriActivity.class);
                            // The category screen always gets the fixed title "Produk", not a name
                            // taken from the link.
                            String nama_kategori = "Produk";
                            i.putExtra("idkategori", page[1]);
                            i.putExtra("nama", nama_kategori);
                            startActivity(i);
                        }
                    } else if (type.equals("in")){
                        String[] page = pages.split("-");
                        // A digit string longer than an int can hold, such as "9999999999", still
                        // passes this check and makes Integer.valueOf throw NumberFormatException.
                        if (page.length > 1 && page[1].matches("\\d+")){
                            Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                            // The banner id is passed on as an Integer; "/in-7" gives 7.
                            i.putExtra("bannerId", Integer.valueOf(page[1]));
                            startActivity(i);
                        }
                    } else if (type.equals("ca")){
                        // Any path starting with "/ca" matches; "?" is escaped because split takes
                        // a regex. "/cari?q=red+shoes" gives "red+shoes".
                        String[] page = pages.split("\\?q=");
                        if (page.length > 1 && !page[1].equals("")){
                            Intent i = new Intent(getApplicationContext(), CariActivity.class);
                            // Plus signs become spaces before Uri.decode, which leaves "+" alone,
                            // so an encoded "%2B" still decodes to a literal plus; the example
                            // gives "red shoes".
                            i.putExtra("q", Uri.decode(page[1].replace("+", " ")));
                            i.putExtra("data", true);
                            startActivity(i);
                        }
                    } else if (pages.equals("/scan")){
                        Intent i = new Intent(getApplicationContext(), QRScannerActivity.class);
                        startActivity(i);
                    } else if (type.equals("ak")){
                        Intent i = new Intent(getApplicationContext(), AccountActivity.class);
                        startActivity(i);
                    } else if (pages.equals("/tentang")){
                        Intent i = new Intent(getApplicationContext(), TentangActivity.class);
                        startActivity(i);
                    } else if (pages.equals("/pembayaran")){
                        // Opens another copy of this same payment screen on top of the current
                        // one.
                        Intent i = new Intent(getApplicationContext(), PembayaranActivity.class);
                        startActivity(i);
                    } else if (pages.equals("/pengiriman")){
                        Intent i = new Intent(getApplicationContext(), CekOngkirActivity.class);
                        startActivity(i);
                    } else if (pages.equals("/testimoni")){
                        Intent i = new Intent(getApplicationContext(), TestimoniActivity.class);
                        startActivity(i);
                    } else if (pages.equals("/hubungi")){
                        Intent i = new Intent(getApplicationContext(), HubungiActivity.class);
                        startActivity(i);
                    } else {
                        // Shop links that match no route open in WebViewActivity with the full
                        // original link, not the stripped path.
                        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    }
                } else if(url.startsWith("http://redirect.example/go") || url.startsWith("https://redirect.example/go") || url.startsWith("http://www.redirect.example/go") || url.startsWith("https://www.redirect.example/go")){
                    check = true;
                    // The redirect prefix is removed; the rest of the link is decoded and opened
                    // as the target in an outside app.
                    url = url.replace("http://www.redirect.example/go?to=", "").replace("https://www.redirect.example/go?to=", "").replace("http://redirect.example/go?to=", "").replace("https://redirect.example/go?to=", "");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Uri.decode(url)));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    check = true;
                    // Links outside the shop and the redirect service open inside the app's own
                    // WebViewActivity rather than an outside browser.
                    Intent i = new Intent(PembayaranActivity.this, WebViewActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
                return check;
            }

        });


        webViewPembayaran.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // The member name is percent-encoded so spaces and symbols survive in the query ("A B"
        // becomes "A%20B"); the username is inserted as stored.
        url = "https://api.example/data/pembayaran/?idtoko="+ dataPref.getUsername() + "&nama=" + Uri.encode(dataPref.getMemberNama());
        webViewPembayaran.loadUrl(url);
        swipeRefreshLayoutWebViewPembayaran.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Reloads the first address built in onCreate, not whatever page the WebView shows
                // at that moment.
                webViewPembayaran.loadUrl(url);
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen and returns to the one below; true is returned for
        // every item, so all menu selections count as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Clearing with true also removes files on disk, and the WebView cache is shared by the
        // whole app, so the next load of this page, here or elsewhere, fetches fresh content.
        webViewPembayaran.clearCache(true);
        super.onStop();
    }
}
