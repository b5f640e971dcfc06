/*
 * Builds a contact screen for the shop whose id is the stored username. It has a WebView that
 * loads a hosted contact page and up to four buttons for BBM, SMS, WhatsApp and LINE, filled from
 * values in DataPref. onCreate does all the setup in one pass, in this order: font config, themed
 * action bar and status bar, web view settings and callbacks, page load, then buttons. Each link
 * tapped in the page goes through setAction. Non-http links and unwrapped appgo redirects go to
 * outside apps, shop URLs map to in-app screens by path, and any other web page opens in
 * WebViewActivity. onStop clears the web view cache.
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
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The only state is the DataPref instance and the views found in onCreate; the click listeners
 * read DataPref again at click time rather than keeping copies.
 */
public class HubungiActivity extends AppCompatActivity{

    DataPref dataPref;
    Button buttonBBM, buttonSMS, buttonWA, buttonLINE;
    WebView webViewHubungi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the default font is already configured when the layout is
        // inflated through the wrapped context from attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_hubungi);
        dataPref = new DataPref(this);

        // Color.parseColor throws IllegalArgumentException unless the stored color is a parseable
        // string such as "#3366CC", so the screen depends on DataPref holding a valid color.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Hubungi Kami");

        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain "Hubungi Kami" title set just above with whatever CustomActionBar
        // returns for "Hubungi".
        getSupportActionBar().setTitle(customActionBar.setActionBar("Hubungi"));

        // setStatusBarColor exists only from API 21. Each channel is scaled to 70% and truncated
        // by the int cast, so #3366CC (51,102,204) becomes (35,71,142). Inside this block the
        // local int R hides the generated R class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());

            int R = Color.red(col);
            int B = Color.blue(col);
            int G = Color.green(col);

            R = (int) (R * 0.7);
            G = (int) (G * 0.7);
            B = (int) (B * 0.7);

            col = Color.rgb(R, G, B);

            Window window = this.getWindow();
            // Without this flag the window does not draw the status bar background, and the color
            // set next has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        buttonBBM = (Button) findViewById(R.id.buttonBBM);
        buttonSMS = (Button) findViewById(R.id.buttonSMS);
        buttonWA = (Button) findViewById(R.id.buttonWA);
        buttonLINE = (Button) findViewById(R.id.buttonLINE);
        webViewHubungi = (WebView) findViewById(R.id.webViewHubungi);

        webViewHubungi.getSettings().setJavaScriptEnabled(true);
        webViewHubungi.getSettings().setGeolocationEnabled(true);
        webViewHubungi.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewHubungi.getSettings().setBuiltInZoomControls(true);
        webViewHubungi.getSettings().setDisplayZoomControls(false);
        // Shows page confirm() calls as a native dialog. Returning true tells the WebView the app
        // owns the result, which must be confirmed or cancelled. setCancelable(false) means back
        // or outside taps cannot close the dialog without picking a button.
        webViewHubungi.setWebChromeClient(new WebChromeClient() {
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
        webViewHubungi.setHorizontalScrollBarEnabled(false);
        webViewHubungi.setVerticalScrollBarEnabled(false);
        webViewHubungi.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewHubungi.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {}
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorResponse) {}
            @Override
            public void onPageFinished(WebView view, String url) {}

            // The String overload is used below API 24 and the WebResourceRequest one from API 24.
            // Both hand off to setAction, and setAction returns true on every path, so this
            // WebView never navigates away from its first page by itself.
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

            // Decides where a tapped link goes and always returns true. Shop URLs are matched
            // against http and https forms of username.shopsite.example, username.olshop.example
            // and the stored website.
            public boolean setAction(Uri uri) {
                boolean override = false;

                String url = uri.toString();
                String website = dataPref.getWebsite();
                String username = dataPref.getUsername();

                // Non-http schemes such as tel: or mailto: go to whichever outside app handles
                // them. CATEGORY_BROWSABLE limits the match to activities that accept links from a
                // browser; a scheme that no app handles opens nothing.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    override = true;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (url.startsWith("http://"+username+".shopsite.example") || url.startsWith("http://"+username+".olshop.example") ||
                            url.startsWith("http://"+website) && website.length() > 5 ||
                            url.startsWith("https://"+username+".shopsite.example") || url.startsWith("https://"+username+".olshop.example") ||
                            url.startsWith("https://"+website) && website.length() > 5) {

                        // Later matches overwrite earlier ones, so a username host wins over a
                        // website match. The http shopsite host keeps this http default.
                        String full_address = "http://"+username+".shopsite.example";

                        if (url.startsWith("http://"+website) && website.length() > 5) {
                            full_address = "http://"+website;
                        }

                        if (url.startsWith("https://"+website) && website.length() > 5) {
                            full_address = "https://"+website;
                        }

                        if (url.startsWith("https://"+username+".shopsite.example")) {
                            full_address = "https://"+username+".shopsite.example";
                        }

                        if (url.startsWith("http://"+username+".olshop.example")) {
                            full_address = "http://"+username+".olshop.example";
                        }

                        if (url.startsWith("https://"+username+".olshop.example")) {
                            full_address = "https://"+username+".olshop.example";
                        }

                        String pages = url.replaceAll(full_address, "");

                        // Takes the two characters after the leading slash, e.g. "/p-123" gives
                        // "p-". A shorter path gives an empty type.
                        String type = pages.length() >= 3 ? pages.substring(1, 3) : "";

                        override = true;

                        // In this branch and the next three, a failed inner check starts nothing,
                        // but override stays true, so the tap is swallowed. "/p-123" splits on "-"
                        // into ["/p","123"], and "123" becomes idbarang. "/p-123-x" also yields
                        // "123".
                        if (type.equals("p-")) {
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), BarangActivity.class);
                                i.putExtra("idbarang", page[1]);
                                startActivity(i);
                            }
                        } else if (type.equals("k-")) {
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                String nama_kategori = "Produk";

                                Intent i = new Intent(getApplicationContext(), KategoriActivity.class);
                                i.putExtra("idkategori", page[1]);
                                i.putExtra("nama", nama_kategori);
                                startActivity(i);
                            }
                        } else if (type.equals("in")) {
                            String[] page = pages.split("-");
                            // \d+ rejects signs, spaces and an empty id, so "/in-7" passes the
                            // check with 7. A digit string above Integer.MAX_VALUE still matches,
                            // and Integer.valueOf then throws NumberFormatException.
                            if (page.length > 1 && page[1].matches("\\d+")) {
                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                // The part after the first '-' is a decimal integer, which
                                // Integer.valueOf parses.
                                i.putExtra("bannerId", Integer.valueOf(page[1]));
                                startActivity(i);
                            }
                        } else if (type.equals("ca")) {
                            // Splits on the literal "?q=". "/cari?q=red+shoes" gives "red+shoes";
                            // '+' becomes a space before Uri.decode, so the query is "red shoes".
                            // An encoded %2B decodes afterwards and stays a plus.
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
                            // Opens a new instance of this same screen on top of the current one,
                            // not a reload.
                            Intent i = new Intent(getApplicationContext(), HubungiActivity.class);
                            startActivity(i);
                        } else {
                            // Any other shop path opens inside the app with the full original URL.
                            override = true;

                            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    } else {
                        // Links that are neither shop URLs nor appgo redirects skip this branch
                        // and open in WebViewActivity.
                        if (url.startsWith("http://appgo.example/go") || url.startsWith("https://appgo.example/go") ||
                                url.startsWith("http://www.appgo.example/go") || url.startsWith("https://www.appgo.example/go")) {

                            override = true;

                            // Strips the redirect prefix so only the target after "to=", decoded,
                            // is opened in an outside app.
                            url = url.replace("http://www.appgo.example/go?to=", "")
                                    .replace("https://www.appgo.example/go?to=", "")
                                    .replace("http://appgo.example/go?to=", "")
                                    .replace("https://appgo.example/go?to=", "");

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(Uri.decode(url)));
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            override = true;

                            Intent i = new Intent(HubungiActivity.this, WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    }
                }

                return override;
            }
        });

        // Download URLs are not fetched by the WebView but handed to whatever app takes
        // ACTION_VIEW for them. This startActivity has no catch for ActivityNotFoundException,
        // unlike the link handlers above.
        webViewHubungi.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Only the member name is encoded, so a name like "Budi & Sari" stays inside the nama
        // parameter. The username is appended as stored.
        String urlHubungi = "https://os.appmaker.example/data/hubungi/?idtoko="+dataPref.getUsername()+"&nama="+Uri.encode(dataPref.getMemberNama());
        webViewHubungi.loadUrl(urlHubungi);

        // Each button is hidden when its stored value is empty. Otherwise it shows the value and
        // gets its click action.
        if (dataPref.getBbm().equals("")) {
            buttonBBM.setVisibility(View.GONE);
        } else {
            buttonBBM.setVisibility(View.VISIBLE);
            buttonBBM.setText(dataPref.getBbm());

            buttonBBM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyData("PIN BBM", dataPref.getBbm());

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("bbmi://"+dataPref.getBbm()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (dataPref.getSms().equals("")) {
            buttonSMS.setVisibility(View.GONE);
        } else {
            buttonSMS.setVisibility(View.VISIBLE);
            buttonSMS.setText(dataPref.getSms());

            buttonSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spaces are removed, so "0812 3456 7890" becomes "081234567890". fromParts
                    // builds an opaque sms: URI from it. No catch is present, so a device without
                    // an SMS app throws here.
                    String phone = dataPref.getSms().replace(" ", "");

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone,null)));
                }
            });
        }

        if (dataPref.getWa().equals("")) {
            buttonWA.setVisibility(View.GONE);
        } else {
            buttonWA.setVisibility(View.VISIBLE);
            buttonWA.setText(dataPref.getWa());

            buttonWA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The stored WhatsApp value goes into the phone query parameter without
                    // encoding.
                    i.setData(Uri.parse("https://api.whatsapp.com/send?phone="+dataPref.getWa()));
                    startActivity(i);
                }
            });
        }

        if (dataPref.getLine().equals("")) {
            buttonLINE.setVisibility(View.GONE);
        } else {
            buttonLINE.setVisibility(View.VISIBLE);
            buttonLINE.setText(dataPref.getLine());

            buttonLINE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LINE has no launch step; the button only copies the ID to the clipboard.
                    copyData("ID LINE", dataPref.getLine());
                }
            });
        }
    }

    /**
     * Puts id on the clipboard, with title as the clip label from Honeycomb on. Older versions use
     * the text-only clipboard, which has no label. Both then show a toast such as "ID LINE telah
     * disalin."
     */
    public void copyData(String title, String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(title, id);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(id);
        }

        Toast.makeText(getApplicationContext(), title + " telah disalin.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views as they
        // are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen. The method returns true for every item, so any other
        // item is consumed with no action.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onStop() {
        // Clearing with true also removes disk-cached files, so the next load of the contact page
        // fetches its resources from the network again.
        webViewHubungi.clearCache(true);

        super.onStop();
    }
}
