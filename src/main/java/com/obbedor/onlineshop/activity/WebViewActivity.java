/*
 * Hosts a WebView for a store page and decides where each in-page navigation goes. onCreate
 * applies the store font and colours, enables JavaScript, confirm dialogs, downloads and
 * pull-to-refresh, then loads getUrl(). Subclasses supply the title and address through getJudul
 * and getUrl, usually with halaman. Navigations pass to setAction, which always returns true, so
 * the WebView never follows a link itself; instead it opens an app screen, a system viewer or
 * another WebViewActivity. The refresh spinner doubles as the loading indicator and follows the
 * page start, finish and error callbacks.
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

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// A web page with the app's link handling; the store's page screens extend it with their title and address.
public class WebViewActivity extends AppCompatActivity {
    DataPref dataPref;
    /**
     * The address loaded at start. Pull-to-refresh reloads this same address, not whatever page is
     * currently shown.
     */
    String url;
    SwipeRefreshLayout swipeRefreshLayoutWebView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calligraphy is configured before setContentView, and attachBaseContext wraps the
        // context, so inflated text uses the store font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_web_view);

        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(getJudul()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            // The status bar uses the store colour with each channel scaled to 70%; for example,
            // #FF6600 gives red 178, green 71, blue 0. setStatusBarColor exists only from Lollipop
            // on, hence the version check.
            col = Color.rgb((int) (Color.red(col) * 0.7), (int) (Color.green(col) * 0.7), (int) (Color.blue(col) * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        swipeRefreshLayoutWebView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebView);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).show();
                return true;
            }
        });
        // Downloads are not handled in the WebView; the file's address goes to whichever app views
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // The spinner turns on when a page starts and off when it finishes or fails. Checking
            // first avoids repeating the same state.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!swipeRefreshLayoutWebView.isRefreshing()) { swipeRefreshLayoutWebView.setRefreshing(true); }
            }
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (swipeRefreshLayoutWebView.isRefreshing()) { swipeRefreshLayoutWebView.setRefreshing(false); }
            }
            public void onPageFinished(WebView view, String url) {
                if (swipeRefreshLayoutWebView.isRefreshing()) { swipeRefreshLayoutWebView.setRefreshing(false); }
            }
            // The String overload serves older versions and the request overload serves N onward,
            // and both route through setAction.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return setAction(Uri.parse(url));
            }
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return setAction(request.getUrl());
            }
        });

        // Kept in the field so the refresh listener below reloads the starting address.
        url = getUrl();
        webView.loadUrl(url);

        swipeRefreshLayoutWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(url);
            }
        });
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    protected String getJudul() {
        return dataPref.getNamaToko();
    }

    // The store's page <page>; a member page also carries the member's email, kode and nama.
    protected String halaman(String page, boolean member) {
        // For example, halaman("testimoni", false) gives the data address for testimoni followed
        // by ?idtoko= and the store username. Member values are encoded with Uri.encode, while the
        // username is appended as is.
        String u = "https://os.shopbuilder.example/data/" + page + "/?idtoko=" + dataPref.getUsername();
        if (member) {
            u += "&email=" + Uri.encode(dataPref.getMemberEmail()) + "&kode=" + Uri.encode(dataPref.getMemberKode())
                    + "&nama=" + Uri.encode(dataPref.getMemberNama());
        }
        return u;
    }

    // Routes a tapped link as PromoActivity does: store links to their screens, redirect links and
    // other schemes to the system, other web pages to a new WebViewActivity.
    boolean setAction(Uri uri) {
        String url = uri.toString();
        String website = dataPref.getWebsite();
        String username = dataPref.getUsername();
        Intent intent;

        // Web addresses go one of three ways: the store's own hosts, the redirect host, or
        // anything else. The store's own hosts are its two subdomains, plus its website when that
        // name is longer than 5 characters, so an empty website never matches.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.startsWith("http://" + username + ".storesite.example") ||
                    url.startsWith("http://" + username + ".shoplink.example") ||
                    (url.startsWith("http://" + website) && website.length() > 5) ||
                    url.startsWith("https://" + username + ".storesite.example") ||
                    url.startsWith("https://" + username + ".shoplink.example") ||
                    (url.startsWith("https://" + website) && website.length() > 5)) {
                // full_address becomes the prefix the link actually matched. The checks run in
                // order, and a later match replaces the default, so removing the prefix leaves
                // just the path.
                String full_address = "http://" + username + ".storesite.example";
                if (url.startsWith("http://" + website) && website.length() > 5) {
                    full_address = "http://" + website;
                }
                if (url.startsWith("https://" + website) && website.length() > 5) {
                    full_address = "https://" + website;
                }
                if (url.startsWith("https://" + username + ".storesite.example")) {
                    full_address = "https://" + username + ".storesite.example";
                }
                if (url.startsWith("http://" + username + ".shoplink.example")) {
                    full_address = "http://" + username + ".shoplink.example";
                }
                if (url.startsWith("https://" + username + ".shoplink.example")) {
                    full_address = "https://" + username + ".shoplink.example";
                }
                // For username "shop", the link with path /p-12 on the shop's storesite subdomain
                // leaves pages as "/p-12".
                String pages = url.replaceAll(full_address, "");
                // type is the two characters after the leading slash: "/p-12" gives "p-" and
                // "/cari?q=x" gives "ca". A path shorter than three characters gives "" and falls
                // to the last branch.
                String type = pages.length() >= 3 ? pages.substring(1, 3) : "";
                intent = null;
                if (type.equals("p-")) {
                    // "/p-12" splits into ["/p", "12"], so page[1] is the product id. "/p-" has no
                    // id, so intent stays null.
                    String[] page = pages.split("-");
                    if (page.length > 1 && !page[1].equals("")) {
                        intent = new Intent(getApplicationContext(), BarangActivity.class);
                        intent.putExtra("idbarang", page[1]);
                    }
                } else if (type.equals("k-")) {
                    String[] page = pages.split("-");
                    if (page.length > 1 && !page[1].equals("")) {
                        intent = new Intent(getApplicationContext(), KategoriActivity.class);
                        intent.putExtra("idkategori", page[1]);
                        intent.putExtra("nama", "Produk");
                    }
                } else if (type.equals("in")) {
                    String[] page = pages.split("-");
                    // The banner id must be all digits; for example, "/in-7" opens promo 7.
                    if (page.length > 1 && page[1].matches("\\d+")) {
                        intent = new Intent(getApplicationContext(), PromoActivity.class);
                        intent.putExtra("bannerId", Integer.valueOf(page[1]));
                    }
                } else if (type.equals("ca")) {
                    String[] page = pages.split("\\?q=");
                    if (page.length > 1 && !page[1].equals("")) {
                        intent = new Intent(getApplicationContext(), CariActivity.class);
                        // Turning + into spaces before decoding keeps an encoded %2B as a real
                        // plus; for example, "/cari?q=red+shoe" searches "red shoe".
                        intent.putExtra("q", Uri.decode(page[1].replace("+", " ")));
                        intent.putExtra("data", true);
                    }
                } else if (pages.equals("/scan")) {
                    intent = new Intent(getApplicationContext(), QRScannerActivity.class);
                } else if (type.equals("ak")) {
                    intent = new Intent(getApplicationContext(), AccountActivity.class);
                } else if (pages.equals("/tentang")) {
                    intent = new Intent(getApplicationContext(), TentangActivity.class);
                } else if (pages.equals("/pembayaran")) {
                    intent = new Intent(getApplicationContext(), PembayaranActivity.class);
                } else if (pages.equals("/pengiriman")) {
                    intent = new Intent(getApplicationContext(), CekOngkirActivity.class);
                } else if (pages.equals("/testimoni")) {
                    intent = new Intent(getApplicationContext(), TestimoniActivity.class);
                } else if (pages.equals("/hubungi")) {
                    intent = new Intent(getApplicationContext(), HubungiActivity.class);
                } else {
                    // Any other path on the store's hosts opens in a new WebViewActivity with the
                    // full address.
                    intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("url", url);
                }
                // A null intent means a recognised prefix without a usable id. true is still
                // returned, so the tap does nothing.
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            } else if (url.startsWith("http://golink.example/go") || url.startsWith("https://golink.example/go") || url.startsWith("http://www.golink.example/go") || url.startsWith("https://www.golink.example/go")) {
                // The redirect prefix with ?to= is stripped and the rest decoded, so the target
                // opens in a system viewer. A /go address without ?to= is decoded unchanged.
                url = url.replace("http://www.golink.example/go?to=", "")
                        .replace("https://www.golink.example/go?to=", "")
                        .replace("http://golink.example/go?to=", "")
                        .replace("https://golink.example/go?to=", "");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Uri.decode(url)));
            } else {
                // Foreign pages open in a fresh WebViewActivity, which routes their links the same
                // way.
                intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
            }
        } else {
            // Other schemes, such as tel: or mailto:, go to the system. If no app handles them,
            // the exception below is logged and the tap is dropped.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so inflated text views get the configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen. Every item returns true, so no further menu handling
        // runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onStop() {
        // The true argument also clears disk cache files, and this happens each time the screen
        // stops.
        webView.clearCache(true);
        super.onStop();
    }
}
