/*
 * Runs the shop's home screen. It themes the views from a color kept in an app asset, wires up the
 * drawer, the toolbar buttons and the product grids, and loads everything else over HTTP through
 * nested AsyncTask classes. When online, onCreate reads the store username from an asset, then
 * starts GetStatus, GetStore, GetKategori and, for a signed-in member, CheckMember. GetStore's
 * reply decides which sections appear, and it starts GetProdukPilihan, GetProdukTerlaris and the
 * paged GetBarang. The tasks share this activity's product lists, its paging fields and
 * infoEnable. Product and category screens open with request code 101, so a RESULT_OK return can
 * refresh the cart icon.
 */
package com.obbedor.onlineshop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.EVoucherActivity;
import com.obbedor.onlineshop.activity.FavoritActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PesananActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.adapter.KategoriAdapter;
import com.obbedor.onlineshop.adapter.MainKategoriAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.ExpandableHeightGridView;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KategoriItem;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own drawer listener: onCreate hands this activity to navigationView, so every drawer
 * tap arrives in onNavigationItemSelected below.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    NavigationView navigationView;
    View viewHeader;
    View bannerView;
    LinearLayout layoutHeader;
    RelativeLayout layoutBackground;
    LinearLayout layoutSearch;
    LinearLayout layoutFeaturedProductBackground;
    LinearLayout layoutBestSellerProductBackground;
    LinearLayout layoutAllProductsBackground;
    /**
     * Categories parsed by GetKategori. Each successful run appends to this list rather than
     * replacing it. The drawer list adapter, the home strip adapter and both of their click
     * listeners index into this same list by position.
     */
    ArrayList<KategoriItem> kategoriItems = new ArrayList<KategoriItem>();
    /**
     * Next page number that GetBarang will request. It starts at 1 and grows by one after each
     * successful page, so after pages 1 and 2 have loaded it holds 3.
     */
    int page = 1;
    /**
     * Set to 1 by GetStatus when check_premium gives no JSON; GetStatus.onPostExecute then shows
     * the connection toast.
     */
    int error = 0;
    /**
     * Page count reported by the last successful GetBarang. It is 0 until then, so the scroll
     * listener's page <= pages test (1 <= 0) blocks extra loads before the first page arrives.
     */
    int pages;
    int lastPosition;
    /**
     * True while a GetBarang or GetKategori request is running. The all-products scroll listener
     * starts no request while it is set, which keeps one page from being asked for twice while
     * onScroll keeps firing.
     */
    boolean loadingMore = false;
    /**
     * Read by onCreateOptionsMenu to show or hide the info item. GetStatus clears it before its
     * request, sets it from the reply and then rebuilds the menu.
     */
    boolean infoEnable = true;
    boolean loaded = false;
    ExpandableHeightGridView gridViewAllProducts;
    GridView gridViewFeaturedProduct;
    GridView gridViewLatestProduct;
    GridView gridViewBestSellerProduct;
    ListView listView;
    String username;
    BarangAdapter barangAdapter;
    BarangAdapter barangAdapterPilihan;
    BarangAdapter barangAdapterTerlaris;
    BarangAdapter barangAdapterTerbaru;
    int NumColumns = 5;
    Button buttonPulsa;
    Button buttonData;
    Button buttonListrik;
    Button buttonLainnya;
    Button buttonAllProducts;
    ImageButton imageButtonSearch;
    LinearLayout layoutFeaturedProduct;
    LinearLayout layoutBestSellerProduct;
    LinearLayout layoutLatestProduct;
    LinearLayout layoutLoadingFeaturedProduct;
    LinearLayout layoutLoadingLatestProduct;
    LinearLayout layoutLoadingBestSellerProduct;
    LinearLayout layoutLoadingAllProducts;
    LinearLayout layoutAllProducts;
    LinearLayout layoutKategori;
    LinearLayout layoutProducts;
    LinearLayout layoutLoadingKategori;
    LinearLayout layoutListKategori;
    LinearLayout layoutEvoucher;
    WebView webViewWelcome;

    TextView textViewSearch;

    SliderLayout sliderLayout;

    TextView textViewNama;
    TextView textViewSaldo;
    CircleImageView circleImageViewProfile;

    GridView gridViewKategori;
    ListView listViewKategori;

    /**
     * Backing lists for the featured, latest, best-seller and all-products grids. The first three
     * are replaced by a fresh list in their task's onPreExecute, while barangItems only grows as
     * GetBarang appends pages. The grid click listeners read these fields by position at the
     * moment of the tap.
     */
    ArrayList<BarangItem> barangItemsPilihan = new ArrayList<BarangItem>();
    ArrayList<BarangItem> barangItemsTerbaru = new ArrayList<BarangItem>();
    ArrayList<BarangItem> barangItemsTerlaris = new ArrayList<BarangItem>();
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();

    /**
     * Request codes that onRequestPermissionsResult recognises; any other code makes it return
     * without a message.
     */
    private static final int REQUEST_FINE_LOCATION = 111;
    private static final int REQUEST_WRITE_STORAGE = 112;

    ConnectionDetector connectionDetector;
    DataPref dataPref;
    Cart cart;
    CustomActionBar customActionBar;
    KategoriAdapter kategoriAdapter;
    MainKategoriAdapter mainKategoriAdapter;
    int jumlah_barang_semua;

    /**
     * Sent as the versi form field by CheckVersi and CheckMember.
     */
    int versionCode = 145;
    String versionName = "4.58";
    /**
     * Section settings from get_store. The featured and best-seller sections appear only when
     * their flag is "1" and their category id is not "0". The all-products section depends on
     * kategori_terbaru alone.
     */
    String kategori_pilihan;
    String kategori_pilihan_idkategori;
    String kategori_terlaris;
    String kategori_terlaris_idkategori;
    String kategori_terbaru;
    /**
     * Appended as the query string of every banner image URL, so a new value from get_store gives
     * the slider a different URL to load.
     */
    String banner_updated;
    /**
     * Set when GetBarang gets a reply with success != 1. While it is true the scroll listener
     * requests no more pages, and the next successful page clears it.
     */
    boolean noProduct = false;

    /**
     * Pixel sizes read from dimension resources in onCreate. GetProdukPilihan, GetProdukTerlaris,
     * GetProdukTerbaru and GetKategori size their one-row grids as item count times these widths.
     */
    int PRODUCT_LAYOUT_WIDTH;
    int PRODUCT_LAYOUT_HEIGHT;
    int CATEGORY_LAYOUT_WIDTH;

    ShowToast showToast;

    /**
     * Builds the whole screen in one pass, and the order matters. The font config comes before
     * setContentView. The color asset is stored before any parseColor. The online check decides
     * whether the network tasks and most listeners are installed. Deep-link handling comes last,
     * and may replace this screen with a product page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before setContentView so the default font reaches the views inflated from
        // activity_main; attachBaseContext supplies the wrapped context that applies it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_main);

        // getColor() writes into dataPref, so dataPref has to be created before it, and both have
        // to come before the first Color.parseColor below.
        dataPref = new DataPref(this);
        getColor();
        showToast = new ShowToast(MainActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = (NavigationView) findViewById(R.id.navigationView);

        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 of the drawer holds the profile block: name, balance, avatar and the
        // optional drawer category list. Everything found through viewHeader lives inside the
        // drawer, not in the main layout.
        viewHeader = navigationView.getHeaderView(0);
        layoutHeader = (LinearLayout) viewHeader.findViewById(R.id.layoutHeader);
        // Every themed view passes dataPref.getColor() to Color.parseColor. It throws
        // IllegalArgumentException for anything that is not a color string such as "#RRGGBB";
        // getColor() above stores the asset's color first.
        layoutHeader.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
        layoutSearch.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        layoutFeaturedProductBackground = (LinearLayout) findViewById(R.id.layoutFeaturedProductBackground);

        layoutBestSellerProductBackground = (LinearLayout) findViewById(R.id.layoutBestSellerProductBackground);

        layoutAllProductsBackground = (LinearLayout) findViewById(R.id.layoutAllProductsBackground);

        layoutProducts = (LinearLayout) findViewById(R.id.layoutProducts);
        // Hidden until GetStore finds kategori_terbaru equal to "1", shows it and starts the first
        // GetBarang.
        layoutProducts.setVisibility(View.GONE);

        Design design = new Design();

        GradientDrawable gradientDrawableHeader = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        Color.parseColor(dataPref.getColor()),
                        design.lightenColor(Color.parseColor(dataPref.getColor()))
                });

        GradientDrawable gradientDrawableBackground = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        Color.parseColor(dataPref.getColor()),
                        design.lightenColor(Color.parseColor(dataPref.getColor()))
                });


        // Header fields filled three ways: here from stored member data, by GetData on every
        // resume, and, for the avatar only, by CheckMember.
        textViewNama = (TextView) viewHeader.findViewById(R.id.textViewNama);
        textViewSaldo = (TextView) viewHeader.findViewById(R.id.textViewSaldo);
        circleImageViewProfile = (CircleImageView) viewHeader.findViewById(R.id.circleImageViewProfile);

        layoutListKategori = (LinearLayout) viewHeader.findViewById(R.id.layoutListKategori);
        layoutListKategori.setVisibility(View.GONE);
        listViewKategori = (ListView) viewHeader.findViewById(R.id.listViewKategori);

        // A signed-out visitor sees the login label and no balance. When signed in, GetStore still
        // decides whether the balance becomes visible, based on the store's saldo setting.
        if (!dataPref.isLoggedIn()) {
            textViewNama.setText("Masuk");
            textViewSaldo.setVisibility(View.INVISIBLE);
        }
        else {
            textViewNama.setText(dataPref.getMemberNama());
            textViewSaldo.setText(""); //akan diisi ketika menjalankan method GetData
        }

        // All four header targets route to openProfile, which checks the sign-in state at click
        // time. Signing in or out later therefore changes where a tap leads without rebinding
        // these listeners.
        layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        textViewNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        textViewSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        // Zero elevation removes the action bar's shadow. The bar and the search strip below it
        // are filled with the same stored color.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);

        customActionBar = new CustomActionBar(this);

        // The title stays empty until GetStore saves the store name and sets a title built by
        // customActionBar.
        getSupportActionBar().setTitle("");

        // getDimension returns pixels as a float, and the int casts truncate; a width of 150.75px
        // becomes 150.
        PRODUCT_LAYOUT_WIDTH = (int) getResources().getDimension(R.dimen.product_layout_width);
        PRODUCT_LAYOUT_HEIGHT = (int) getResources().getDimension(R.dimen.product_layout_height);
        CATEGORY_LAYOUT_WIDTH = (int) getResources().getDimension(R.dimen.category_layout_width);

        // setStatusBarColor exists from API 21, so older devices keep the theme's status bar. The
        // bar gets a darker shade of the store color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col),
                    b = Color.blue(col),
                    g = Color.green(col);
            double darken = 0.70;
            // Each compound assignment multiplies in double and truncates back to int, so every
            // channel keeps about 70 percent: a red of 255 becomes 178 (178.5 truncated) and 100
            // becomes 70. Color.rgb then receives them in r, g, b order.
            r*=darken; g*=darken; b*=darken;

            col = Color.rgb(r, g, b);

            Window window = getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(col);
        }

        // The toggle draws the drawer icon on the toolbar and opens the drawer on tap. syncState
        // matches the icon to the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Notifications open for anyone; there is no sign-in check, unlike the chat button below.
        ImageButton imageButtonPemberitahuan = (ImageButton) findViewById(R.id.imageButtonPemberitahuan);
        imageButtonPemberitahuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PemberitahuanActivity.class));
            }
        });

        // Chat needs a signed-in member. Otherwise LoginActivity opens with to = 1, the same extra
        // every login redirect in this class passes.
        ImageButton imageButtonChat = (ImageButton) findViewById(R.id.imageButtonChat);
        imageButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataPref.isLoggedIn()) {
                    startActivity(new Intent(MainActivity.this, ChatActivity.class));
                }
                else {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }
            }
        });

        // The slider starts hidden and gets its slides only from GetStore, which shows it when the
        // first banner flag is 1.
        sliderLayout = (SliderLayout) findViewById(R.id.sliderBanner);
        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        sliderLayout.setVisibility(View.GONE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpWidthF = metrics.widthPixels;
        // Makes a 16:9 box across the screen width. Math.round on the float width yields an int,
        // so the multiply and divide are integer math: a 1080px width gives 1080*9 = 9720, then
        // 9720/16 = 607, and the outer round keeps 607.
        int dpHeight = Math.round((Math.round(dpWidthF) * 9)/16);
        sliderLayout.getLayoutParams().height = dpHeight;

        layoutFeaturedProduct = (LinearLayout) findViewById(R.id.layoutFeaturedProduct);
        layoutLatestProduct = (LinearLayout) findViewById(R.id.layoutLatestProduct);
        layoutLatestProduct.setVisibility(View.GONE);
        layoutBestSellerProduct = (LinearLayout) findViewById(R.id.layoutBestSellerProduct);
        layoutAllProducts = (LinearLayout) findViewById(R.id.layoutAllProducts);

        // The cast needs the layout's background to be a GradientDrawable, or it throws
        // ClassCastException. setColor replaces that drawable's fill with the store color.
        GradientDrawable gradientDrawableAllProducts = (GradientDrawable) layoutAllProducts.getBackground();
        gradientDrawableAllProducts.setColor(Color.parseColor(dataPref.getColor()));

        // Configured and loaded only by GetStore when welcome_message is 1; otherwise GetStore
        // hides it.
        webViewWelcome = (WebView) findViewById(R.id.webViewWelcome);

        layoutEvoucher = (LinearLayout) findViewById(R.id.layoutEVoucher);

        layoutKategori = (LinearLayout) findViewById(R.id.layoutKategori);

        // Account items appear only for a signed-in member, and the login item only for a visitor.
        // GetStore may hide the confirmation item again when the store's menu_konfirmasi is 0.
        if (dataPref.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.action_login).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_akun).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_pesanan).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_chat).setVisible(true);
        }
        else {
            navigationView.getMenu().findItem(R.id.action_login).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_akun).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_pesanan).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_chat).setVisible(false);
        }

        // The featured, latest, best-seller and category grids are widened later to one row by
        // their tasks. Their horizontal scroll bars are turned off just below.
        gridViewFeaturedProduct = (GridView) findViewById(R.id.gridViewFeaturedProduct);
        gridViewLatestProduct = (GridView) findViewById(R.id.gridViewLatestProduct);
        gridViewBestSellerProduct = (GridView) findViewById(R.id.gridViewBestSellerProduct);
        gridViewKategori = (GridView) findViewById(R.id.gridViewKategori);

        // Paging for this grid is wired in GetStore's onPostExecute through its scroll listener,
        // which calls GetBarang.
        gridViewAllProducts = (ExpandableHeightGridView) findViewById(R.id.gridViewAllProducts);
        gridViewAllProducts.setExpanded(true);

        gridViewFeaturedProduct.setHorizontalScrollBarEnabled(false);
        gridViewLatestProduct.setHorizontalScrollBarEnabled(false);
        gridViewBestSellerProduct.setHorizontalScrollBarEnabled(false);
        gridViewKategori.setHorizontalScrollBarEnabled(false);

        // Each spinner is shown in its task's onPreExecute and hidden at the start of
        // onPostExecute, whatever the reply.
        layoutLoadingFeaturedProduct = (LinearLayout) findViewById(R.id.layoutLoadingFeaturedProduct);
        layoutLoadingLatestProduct = (LinearLayout) findViewById(R.id.layoutLoadingLatestProduct);
        layoutLoadingBestSellerProduct = (LinearLayout) findViewById(R.id.layoutLoadingBestSellerProduct);
        layoutLoadingAllProducts = (LinearLayout) findViewById(R.id.layoutLoadingAllProducts);
        layoutLoadingKategori = (LinearLayout) findViewById(R.id.layoutLoadingKategori);

        buttonPulsa = (Button) findViewById(R.id.buttonPulsa);
        buttonData = (Button) findViewById(R.id.buttonData);
        buttonListrik = (Button) findViewById(R.id.buttonListrik);
        buttonLainnya = (Button) findViewById(R.id.buttonLainnya);

        // Opens the category screen with id "0" and the label "Semua Produk". Request code 101
        // lets onActivityResult refresh the cart icon when that screen returns RESULT_OK.
        buttonAllProducts = (Button) findViewById(R.id.buttonAllProducts);
        buttonAllProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, KategoriActivity.class);
                i.putExtra("idkategori", "0");
                i.putExtra("nama", "Semua Produk");
                startActivityForResult(i, 101);

                if (dataPref.getInfo()) {
                }
            }
        });

        // The four e-voucher buttons differ only in the kategori extra, 1 to 4, given to
        // EVoucherActivity. A visitor who is not signed in is sent to login with to = 1 instead.
        buttonPulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    Intent i = new Intent(MainActivity.this, EVoucherActivity.class);
                    i.putExtra("kategori", 1);
                    startActivity(i);
                }
                else {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }

            }
        });

        buttonData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    Intent i = new Intent(MainActivity.this, EVoucherActivity.class);
                    i.putExtra("kategori", 2);
                    startActivity(i);
                }
                else {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }

            }
        });

        buttonListrik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    Intent i = new Intent(MainActivity.this, EVoucherActivity.class);
                    i.putExtra("kategori", 3);
                    startActivity(i);
                }
                else {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }

            }
        });

        buttonLainnya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataPref.isLoggedIn()) {
                    Intent i = new Intent(MainActivity.this, EVoucherActivity.class);
                    i.putExtra("kategori", 4);
                    startActivity(i);
                }
                else {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }

            }
        });

        int PERMISSION_ALL = 1;

        // Both permissions are asked for in one prompt when either is missing. The request code is
        // PERMISSION_ALL, and no prompt appears when both are already granted.
        boolean hasWriteStoragePermission = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            hasWriteStoragePermission = true;
        }

        boolean hasFineLocationPermission = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            hasFineLocationPermission = true;
        }

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!hasWriteStoragePermission || !hasFineLocationPermission) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // The connectivity check runs once, in onCreate; losing the connection later is not
        // detected here.
        connectionDetector = new ConnectionDetector(this);

        // Offline start: a dialog that back and outside taps cannot dismiss is shown, and its only
        // button closes the activity. No network task starts, and the search and grid listeners in
        // the else branch are never set, so textViewSearch stays null.
        if (!connectionDetector.isConnectingToInternet()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Tidak ada koneksi internet.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();
        }
        else {
            // The username must be read from the asset first, because every request sends
            // dataPref.getUsername(). Since API 11, execute() queues tasks on one shared serial
            // executor, so these requests run one after another in the order started. The product
            // sections wait for GetStore's reply.
            getUsername();
            new GetStatus().execute(dataPref.getUsername());
            new GetStore().execute(dataPref.getUsername());
            if (dataPref.isLoggedIn()) {
                new CheckMember().execute();
            }

            // Looked up only when online; the field stays null after an offline start.
            textViewSearch = (TextView) findViewById(R.id.textViewSearch);

            // page is still 1 here. GetKategori reads only its first argument, the username.
            new GetKategori().execute(dataPref.getUsername(), String.valueOf(page));

            // Search opens with request code 101, so a RESULT_OK return from CariActivity
            // refreshes the cart icon.
            textViewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MainActivity.this, CariActivity.class);
                    startActivityForResult(i, 101);
                }
            });

            // Each product grid copies every field of the tapped item into extras for
            // BarangActivity, reading the list field at tap time. The position must index the same
            // list the grid's adapter was built from. The task builds that list and adapter
            // together in onPostExecute, after swapping in an empty list in onPreExecute.
            gridViewFeaturedProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(MainActivity.this, BarangActivity.class);
                    i.putExtra("idbarang", barangItemsPilihan.get(position).getIdbarang());
                    i.putExtra("nama", barangItemsPilihan.get(position).getNama());
                    i.putExtra("harga", barangItemsPilihan.get(position).getHarga());
                    i.putExtra("jumlah", barangItemsPilihan.get(position).getJumlah());
                    i.putExtra("berat", barangItemsPilihan.get(position).getBerat());
                    i.putExtra("deskripsi", barangItemsPilihan.get(position).getDeskripsi());
                    i.putExtra("gambar", barangItemsPilihan.get(position).getGambar());
                    i.putExtra("gambar2", barangItemsPilihan.get(position).getGambar2());
                    i.putExtra("gambar3", barangItemsPilihan.get(position).getGambar3());
                    i.putExtra("gambar4", barangItemsPilihan.get(position).getGambar4());
                    i.putExtra("gambar5", barangItemsPilihan.get(position).getGambar5());
                    i.putExtra("harga_lama", barangItemsPilihan.get(position).getHarga_lama());
                    i.putExtra("harga_grosir1", barangItemsPilihan.get(position).getHargaGrosir1());
                    i.putExtra("harga_grosir2", barangItemsPilihan.get(position).getHargaGrosir2());
                    i.putExtra("harga_grosir3", barangItemsPilihan.get(position).getHargaGrosir3());
                    i.putExtra("harga_grosir4", barangItemsPilihan.get(position).getHargaGrosir4());
                    i.putExtra("harga_grosir5", barangItemsPilihan.get(position).getHargaGrosir5());
                    i.putExtra("harga_grosir1_minimal", barangItemsPilihan.get(position).getHargaGrosir1Minimal());
                    i.putExtra("harga_grosir2_minimal", barangItemsPilihan.get(position).getHargaGrosir2Minimal());
                    i.putExtra("harga_grosir3_minimal", barangItemsPilihan.get(position).getHargaGrosir3Minimal());
                    i.putExtra("harga_grosir4_minimal", barangItemsPilihan.get(position).getHargaGrosir4Minimal());
                    i.putExtra("harga_grosir5_minimal", barangItemsPilihan.get(position).getHargaGrosir5Minimal());
                    i.putExtra("link_bukalapak", barangItemsPilihan.get(position).getLink_bukalapak());
                    i.putExtra("link_tokopedia", barangItemsPilihan.get(position).getLink_tokopedia());
                    i.putExtra("link_shopee", barangItemsPilihan.get(position).getLink_shopee());
                    i.putExtra("url", barangItemsPilihan.get(position).getUrl());
                    i.putExtra("variasi1_nama", barangItemsPilihan.get(position).getVariasi1_nama());
                    i.putExtra("variasi1_jumlah", barangItemsPilihan.get(position).getVariasi1_jumlah());
                    i.putExtra("variasi2_nama", barangItemsPilihan.get(position).getVariasi2_nama());
                    i.putExtra("variasi2_jumlah", barangItemsPilihan.get(position).getVariasi2_jumlah());
                    i.putExtra("variasi3_nama", barangItemsPilihan.get(position).getVariasi3_nama());
                    i.putExtra("variasi3_jumlah", barangItemsPilihan.get(position).getVariasi3_jumlah());
                    i.putExtra("variasi4_nama", barangItemsPilihan.get(position).getVariasi4_nama());
                    i.putExtra("variasi4_jumlah", barangItemsPilihan.get(position).getVariasi4_jumlah());
                    i.putExtra("variasi5_nama", barangItemsPilihan.get(position).getVariasi5_nama());
                    i.putExtra("variasi5_jumlah", barangItemsPilihan.get(position).getVariasi5_jumlah());
                    i.putExtra("variasi6_nama", barangItemsPilihan.get(position).getVariasi6_nama());
                    i.putExtra("variasi6_jumlah", barangItemsPilihan.get(position).getVariasi6_jumlah());
                    i.putExtra("variasi7_nama", barangItemsPilihan.get(position).getVariasi7_nama());
                    i.putExtra("variasi7_jumlah", barangItemsPilihan.get(position).getVariasi7_jumlah());
                    i.putExtra("variasi8_nama", barangItemsPilihan.get(position).getVariasi8_nama());
                    i.putExtra("variasi8_jumlah", barangItemsPilihan.get(position).getVariasi8_jumlah());
                    i.putExtra("variasi9_nama", barangItemsPilihan.get(position).getVariasi9_nama());
                    i.putExtra("variasi9_jumlah", barangItemsPilihan.get(position).getVariasi9_jumlah());
                    i.putExtra("variasi10_nama", barangItemsPilihan.get(position).getVariasi10_nama());
                    i.putExtra("variasi10_jumlah", barangItemsPilihan.get(position).getVariasi10_jumlah());
                    startActivityForResult(i, 101);

                    if (dataPref.getInfo()) {
                    }
                }
            });

            // Same extras as the featured grid, taken from barangItemsTerlaris, which
            // GetProdukTerlaris fills before it creates this grid's adapter.
            gridViewBestSellerProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(MainActivity.this, BarangActivity.class);
                    i.putExtra("idbarang", barangItemsTerlaris.get(position).getIdbarang());
                    i.putExtra("nama", barangItemsTerlaris.get(position).getNama());
                    i.putExtra("harga", barangItemsTerlaris.get(position).getHarga());
                    i.putExtra("jumlah", barangItemsTerlaris.get(position).getJumlah());
                    i.putExtra("berat", barangItemsTerlaris.get(position).getBerat());
                    i.putExtra("deskripsi", barangItemsTerlaris.get(position).getDeskripsi());
                    i.putExtra("gambar", barangItemsTerlaris.get(position).getGambar());
                    i.putExtra("gambar2", barangItemsTerlaris.get(position).getGambar2());
                    i.putExtra("gambar3", barangItemsTerlaris.get(position).getGambar3());
                    i.putExtra("gambar4", barangItemsTerlaris.get(position).getGambar4());
                    i.putExtra("gambar5", barangItemsTerlaris.get(position).getGambar5());
                    i.putExtra("harga_lama", barangItemsTerlaris.get(position).getHarga_lama());
                    i.putExtra("harga_grosir1", barangItemsTerlaris.get(position).getHargaGrosir1());
                    i.putExtra("harga_grosir2", barangItemsTerlaris.get(position).getHargaGrosir2());
                    i.putExtra("harga_grosir3", barangItemsTerlaris.get(position).getHargaGrosir3());
                    i.putExtra("harga_grosir4", barangItemsTerlaris.get(position).getHargaGrosir4());
                    i.putExtra("harga_grosir5", barangItemsTerlaris.get(position).getHargaGrosir5());
                    i.putExtra("harga_grosir1_minimal", barangItemsTerlaris.get(position).getHargaGrosir1Minimal());
                    i.putExtra("harga_grosir2_minimal", barangItemsTerlaris.get(position).getHargaGrosir2Minimal());
                    i.putExtra("harga_grosir3_minimal", barangItemsTerlaris.get(position).getHargaGrosir3Minimal());
                    i.putExtra("harga_grosir4_minimal", barangItemsTerlaris.get(position).getHargaGrosir4Minimal());
                    i.putExtra("harga_grosir5_minimal", barangItemsTerlaris.get(position).getHargaGrosir5Minimal());
                    i.putExtra("link_bukalapak", barangItemsTerlaris.get(position).getLink_bukalapak());
                    i.putExtra("link_tokopedia", barangItemsTerlaris.get(position).getLink_tokopedia());
                    i.putExtra("link_shopee", barangItemsTerlaris.get(position).getLink_shopee());
                    i.putExtra("url", barangItemsTerlaris.get(position).getUrl());
                    i.putExtra("variasi1_nama", barangItemsTerlaris.get(position).getVariasi1_nama());
                    i.putExtra("variasi1_jumlah", barangItemsTerlaris.get(position).getVariasi1_jumlah());
                    i.putExtra("variasi2_nama", barangItemsTerlaris.get(position).getVariasi2_nama());
                    i.putExtra("variasi2_jumlah", barangItemsTerlaris.get(position).getVariasi2_jumlah());
                    i.putExtra("variasi3_nama", barangItemsTerlaris.get(position).getVariasi3_nama());
                    i.putExtra("variasi3_jumlah", barangItemsTerlaris.get(position).getVariasi3_jumlah());
                    i.putExtra("variasi4_nama", barangItemsTerlaris.get(position).getVariasi4_nama());
                    i.putExtra("variasi4_jumlah", barangItemsTerlaris.get(position).getVariasi4_jumlah());
                    i.putExtra("variasi5_nama", barangItemsTerlaris.get(position).getVariasi5_nama());
                    i.putExtra("variasi5_jumlah", barangItemsTerlaris.get(position).getVariasi5_jumlah());
                    i.putExtra("variasi6_nama", barangItemsTerlaris.get(position).getVariasi6_nama());
                    i.putExtra("variasi6_jumlah", barangItemsTerlaris.get(position).getVariasi6_jumlah());
                    i.putExtra("variasi7_nama", barangItemsTerlaris.get(position).getVariasi7_nama());
                    i.putExtra("variasi7_jumlah", barangItemsTerlaris.get(position).getVariasi7_jumlah());
                    i.putExtra("variasi8_nama", barangItemsTerlaris.get(position).getVariasi8_nama());
                    i.putExtra("variasi8_jumlah", barangItemsTerlaris.get(position).getVariasi8_jumlah());
                    i.putExtra("variasi9_nama", barangItemsTerlaris.get(position).getVariasi9_nama());
                    i.putExtra("variasi9_jumlah", barangItemsTerlaris.get(position).getVariasi9_jumlah());
                    i.putExtra("variasi10_nama", barangItemsTerlaris.get(position).getVariasi10_nama());
                    i.putExtra("variasi10_jumlah", barangItemsTerlaris.get(position).getVariasi10_jumlah());
                    startActivityForResult(i, 101);

                    if (dataPref.getInfo()) {
                    }
                }
            });

            // Same extras as the featured grid, read from barangItemsTerbaru.
            gridViewLatestProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(MainActivity.this, BarangActivity.class);
                    i.putExtra("idbarang", barangItemsTerbaru.get(position).getIdbarang());
                    i.putExtra("nama", barangItemsTerbaru.get(position).getNama());
                    i.putExtra("harga", barangItemsTerbaru.get(position).getHarga());
                    i.putExtra("jumlah", barangItemsTerbaru.get(position).getJumlah());
                    i.putExtra("berat", barangItemsTerbaru.get(position).getBerat());
                    i.putExtra("deskripsi", barangItemsTerbaru.get(position).getDeskripsi());
                    i.putExtra("gambar", barangItemsTerbaru.get(position).getGambar());
                    i.putExtra("gambar2", barangItemsTerbaru.get(position).getGambar2());
                    i.putExtra("gambar3", barangItemsTerbaru.get(position).getGambar3());
                    i.putExtra("gambar4", barangItemsTerbaru.get(position).getGambar4());
                    i.putExtra("gambar5", barangItemsTerbaru.get(position).getGambar5());
                    i.putExtra("harga_lama", barangItemsTerbaru.get(position).getHarga_lama());
                    i.putExtra("harga_grosir1", barangItemsTerbaru.get(position).getHargaGrosir1());
                    i.putExtra("harga_grosir2", barangItemsTerbaru.get(position).getHargaGrosir2());
                    i.putExtra("harga_grosir3", barangItemsTerbaru.get(position).getHargaGrosir3());
                    i.putExtra("harga_grosir4", barangItemsTerbaru.get(position).getHargaGrosir4());
                    i.putExtra("harga_grosir5", barangItemsTerbaru.get(position).getHargaGrosir5());
                    i.putExtra("harga_grosir1_minimal", barangItemsTerbaru.get(position).getHargaGrosir1Minimal());
                    i.putExtra("harga_grosir2_minimal", barangItemsTerbaru.get(position).getHargaGrosir2Minimal());
                    i.putExtra("harga_grosir3_minimal", barangItemsTerbaru.get(position).getHargaGrosir3Minimal());
                    i.putExtra("harga_grosir4_minimal", barangItemsTerbaru.get(position).getHargaGrosir4Minimal());
                    i.putExtra("harga_grosir5_minimal", barangItemsTerbaru.get(position).getHargaGrosir5Minimal());
                    i.putExtra("link_bukalapak", barangItemsTerbaru.get(position).getLink_bukalapak());
                    i.putExtra("link_tokopedia", barangItemsTerbaru.get(position).getLink_tokopedia());
                    i.putExtra("link_shopee", barangItemsTerbaru.get(position).getLink_shopee());
                    i.putExtra("url", barangItemsTerbaru.get(position).getUrl());
                    i.putExtra("variasi1_nama", barangItemsTerbaru.get(position).getVariasi1_nama());
                    i.putExtra("variasi1_jumlah", barangItemsTerbaru.get(position).getVariasi1_jumlah());
                    i.putExtra("variasi2_nama", barangItemsTerbaru.get(position).getVariasi2_nama());
                    i.putExtra("variasi2_jumlah", barangItemsTerbaru.get(position).getVariasi2_jumlah());
                    i.putExtra("variasi3_nama", barangItemsTerbaru.get(position).getVariasi3_nama());
                    i.putExtra("variasi3_jumlah", barangItemsTerbaru.get(position).getVariasi3_jumlah());
                    i.putExtra("variasi4_nama", barangItemsTerbaru.get(position).getVariasi4_nama());
                    i.putExtra("variasi4_jumlah", barangItemsTerbaru.get(position).getVariasi4_jumlah());
                    i.putExtra("variasi5_nama", barangItemsTerbaru.get(position).getVariasi5_nama());
                    i.putExtra("variasi5_jumlah", barangItemsTerbaru.get(position).getVariasi5_jumlah());
                    i.putExtra("variasi6_nama", barangItemsTerbaru.get(position).getVariasi6_nama());
                    i.putExtra("variasi6_jumlah", barangItemsTerbaru.get(position).getVariasi6_jumlah());
                    i.putExtra("variasi7_nama", barangItemsTerbaru.get(position).getVariasi7_nama());
                    i.putExtra("variasi7_jumlah", barangItemsTerbaru.get(position).getVariasi7_jumlah());
                    i.putExtra("variasi8_nama", barangItemsTerbaru.get(position).getVariasi8_nama());
                    i.putExtra("variasi8_jumlah", barangItemsTerbaru.get(position).getVariasi8_jumlah());
                    i.putExtra("variasi9_nama", barangItemsTerbaru.get(position).getVariasi9_nama());
                    i.putExtra("variasi9_jumlah", barangItemsTerbaru.get(position).getVariasi9_jumlah());
                    i.putExtra("variasi10_nama", barangItemsTerbaru.get(position).getVariasi10_nama());
                    i.putExtra("variasi10_jumlah", barangItemsTerbaru.get(position).getVariasi10_jumlah());
                    startActivityForResult(i, 101);

                    if (dataPref.getInfo()) {
                    }
                }
            });

            // barangItems holds every page loaded so far in display order, and GetBarang only
            // appends to it. Earlier positions therefore stay valid after new pages arrive.
            gridViewAllProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(MainActivity.this, BarangActivity.class);
                    i.putExtra("idbarang", barangItems.get(position).getIdbarang());
                    i.putExtra("nama", barangItems.get(position).getNama());
                    i.putExtra("harga", barangItems.get(position).getHarga());
                    i.putExtra("jumlah", barangItems.get(position).getJumlah());
                    i.putExtra("berat", barangItems.get(position).getBerat());
                    i.putExtra("deskripsi", barangItems.get(position).getDeskripsi());
                    i.putExtra("gambar", barangItems.get(position).getGambar());
                    i.putExtra("gambar2", barangItems.get(position).getGambar2());
                    i.putExtra("gambar3", barangItems.get(position).getGambar3());
                    i.putExtra("gambar4", barangItems.get(position).getGambar4());
                    i.putExtra("gambar5", barangItems.get(position).getGambar5());
                    i.putExtra("harga_lama", barangItems.get(position).getHarga_lama());
                    i.putExtra("harga_grosir1", barangItems.get(position).getHargaGrosir1());
                    i.putExtra("harga_grosir2", barangItems.get(position).getHargaGrosir2());
                    i.putExtra("harga_grosir3", barangItems.get(position).getHargaGrosir3());
                    i.putExtra("harga_grosir4", barangItems.get(position).getHargaGrosir4());
                    i.putExtra("harga_grosir5", barangItems.get(position).getHargaGrosir5());
                    i.putExtra("harga_grosir1_minimal", barangItems.get(position).getHargaGrosir1Minimal());
                    i.putExtra("harga_grosir2_minimal", barangItems.get(position).getHargaGrosir2Minimal());
                    i.putExtra("harga_grosir3_minimal", barangItems.get(position).getHargaGrosir3Minimal());
                    i.putExtra("harga_grosir4_minimal", barangItems.get(position).getHargaGrosir4Minimal());
                    i.putExtra("harga_grosir5_minimal", barangItems.get(position).getHargaGrosir5Minimal());
                    i.putExtra("link_bukalapak", barangItems.get(position).getLink_bukalapak());
                    i.putExtra("link_tokopedia", barangItems.get(position).getLink_tokopedia());
                    i.putExtra("link_shopee", barangItems.get(position).getLink_shopee());
                    i.putExtra("url", barangItems.get(position).getUrl());
                    i.putExtra("variasi1_nama", barangItems.get(position).getVariasi1_nama());
                    i.putExtra("variasi1_jumlah", barangItems.get(position).getVariasi1_jumlah());
                    i.putExtra("variasi2_nama", barangItems.get(position).getVariasi2_nama());
                    i.putExtra("variasi2_jumlah", barangItems.get(position).getVariasi2_jumlah());
                    i.putExtra("variasi3_nama", barangItems.get(position).getVariasi3_nama());
                    i.putExtra("variasi3_jumlah", barangItems.get(position).getVariasi3_jumlah());
                    i.putExtra("variasi4_nama", barangItems.get(position).getVariasi4_nama());
                    i.putExtra("variasi4_jumlah", barangItems.get(position).getVariasi4_jumlah());
                    i.putExtra("variasi5_nama", barangItems.get(position).getVariasi5_nama());
                    i.putExtra("variasi5_jumlah", barangItems.get(position).getVariasi5_jumlah());
                    i.putExtra("variasi6_nama", barangItems.get(position).getVariasi6_nama());
                    i.putExtra("variasi6_jumlah", barangItems.get(position).getVariasi6_jumlah());
                    i.putExtra("variasi7_nama", barangItems.get(position).getVariasi7_nama());
                    i.putExtra("variasi7_jumlah", barangItems.get(position).getVariasi7_jumlah());
                    i.putExtra("variasi8_nama", barangItems.get(position).getVariasi8_nama());
                    i.putExtra("variasi8_jumlah", barangItems.get(position).getVariasi8_jumlah());
                    i.putExtra("variasi9_nama", barangItems.get(position).getVariasi9_nama());
                    i.putExtra("variasi9_jumlah", barangItems.get(position).getVariasi9_jumlah());
                    i.putExtra("variasi10_nama", barangItems.get(position).getVariasi10_nama());
                    i.putExtra("variasi10_jumlah", barangItems.get(position).getVariasi10_jumlah());
                    startActivityForResult(i, 101);

                    if (dataPref.getInfo()) {
                    }
                }
            });

        }

        //mengambil intent ketika buka link dari browser
        Uri data = getIntent().getData();
        // Handles a link that opened the app. Only a host made from the asset username plus one of
        // two fixed suffixes is accepted, so the username must have been read first. When offline
        // it never was, the field is null, and the concatenation starts with "null". Inside this
        // block the locals pages and page hide the paging fields of the same names.
        if (data != null) {
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            if (!params.isEmpty()) {
                String pages = params.get(0);

                if (host.equals(username + ".storefront.example") || host.equals(username + ".shoplink.example")) {
                    // A first path segment such as a-42 splits into ["a", "42"], and "42" becomes
                    // idbarang. A segment without a dash, or one ending in a dash, leaves the home
                    // screen as it is.
                    String[] page = pages.split("-");
                    //mendapatkan id barang, contoh didapat 100
                    if (page.length > 1 && !page[1].equals("")) {
                        // Only the id is passed, unlike the grid taps that copy every product
                        // field. This activity then finishes, so back from the product page does
                        // not return here.
                        Intent i = new Intent(MainActivity.this, BarangActivity.class);
                        i.putExtra("idbarang", page[1]);
                        startActivity(i);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Maps each drawer item to the screen it opens. action_upgrade instead runs CheckVersi, which
     * shows its own progress dialog. Returning false tells NavigationView not to mark the tapped
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Intent i;

        // Items that GetStore or the sign-in check have hidden cannot be tapped, so these branches
        // also follow those visibility rules.
        if (id == R.id.action_login) {
            i = new Intent(this, LoginActivity.class);
            i.putExtra("to", 1);
            startActivity(i);
        } else if (id == R.id.action_akun) {
            i = new Intent(this, AccountActivity.class);
            startActivity(i);
        } else if (id == R.id.action_chat) {
            i = new Intent(this, ChatActivity.class);
            startActivity(i);
        } else if (id == R.id.action_pesanan) {
            i = new Intent(this, PesananActivity.class);
            startActivity(i);
        } else if (id == R.id.action_favorit) {
            i = new Intent(this, FavoritActivity.class);
            startActivity(i);
        } else if (id == R.id.action_pengiriman) {
            i = new Intent(this, CekOngkirActivity.class);
            startActivity(i);
        } else if (id == R.id.action_pembayaran) {
            i = new Intent(this, PembayaranActivity.class);
            startActivity(i);
        } else if (id == R.id.action_konfirmasi) {
            i = new Intent(this, KonfirmasiActivity.class);
            startActivity(i);
        } else if (id == R.id.action_notifikasi) {
            i = new Intent(this, PemberitahuanActivity.class);
            startActivity(i);
        } else if (id == R.id.action_tentang) {
            i = new Intent(this, TentangActivity.class);
            startActivity(i);
        } else if (id == R.id.action_testimoni) {
            i = new Intent(this, TestimoniActivity.class);
            startActivity(i);
        } else if (id == R.id.action_hubungi) {
            i = new Intent(this, HubungiActivity.class);
            startActivity(i);
        } else if (id == R.id.action_upgrade) {
            new CheckVersi().execute();
        }

        return false;
    }

    /**
     * Reads the whole un asset into a buffer sized by available() and decodes it with the platform
     * default charset. The text is kept, exactly as read, in the username field and in dataPref,
     * so any space or line break in the asset becomes part of every request and every deep-link
     * host comparison. On IOException both values stay as they were and only the stack trace is
     * logged.
     */
    public void getUsername() {
        try {
            InputStream is = getAssets().open("un");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            username = new String(buffer);

            dataPref.setUsername(username);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read as getUsername, for the co asset. The text goes only into dataPref, where each
     * later Color.parseColor reads it. If the asset cannot be read, the views get whatever
     * dataPref already returns.
     */
    public void getColor() {
        try {
            InputStream is = getAssets().open("co");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String color = new String(buffer);

            dataPref.setColor(color);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the menu is first built and again after each supportInvalidateOptionsMenu call, so
     * it re-reads the stored cart every time. Any cart JSON other than null or "{}" shows the
     * filled cart icon. It also creates the cart field that onOptionsItemSelected uses, and shows
     * the info item only while infoEnable is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_cart, menu);

        MenuItem menuItemCart = menu.findItem(R.id.action_cart);

        cart = new Cart(this);

        if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")) {
            menuItemCart.setIcon(R.drawable.ic_shopping_cart_on);
        }
        else {
            menuItemCart.setIcon(R.drawable.ic_shopping_cart);
        }

        if (infoEnable) {
            menu.findItem(R.id.action_info).setVisible(true);
        }
        else {
            menu.findItem(R.id.action_info).setVisible(false);
        }

        return true;
    }

    /**
     * Opens the cart only when it holds something, using the same null-or-"{}" test as the icon;
     * an empty cart gets a toast instead. Every item, handled or not, is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;

        switch (item.getItemId()) {
            case R.id.action_cart:
                if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")) {
                    i = new Intent(this, KeranjangActivity.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_info:
                i = new Intent(this, InfoActivity.class);
                startActivity(i);
                break;
        }
        return true;
    }

    private int mod(int x, int y)
    {
        int z = x / y;
        return x - z * y + z;
    }

    /**
     * Only the two request constants are handled, and any other code returns at default with no
     * message. For REQUEST_WRITE_STORAGE, a missing or denied first result shows the storage
     * toast. For both handled codes, execution then reaches the check after the switch, which
     * shows the location toast when the first result is missing or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                break;
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                Toast.makeText(this, "Mohon izinkan aplikasi untuk mengakses penyimpanan data.", Toast.LENGTH_LONG).show();
                break;
            default:
                return;
        }

        if (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Mohon izinkan aplikasi untuk mengakses lokasi.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Each launch from this screen that expects a result uses 101. A RESULT_OK return rebuilds the
     * options menu, so onCreateOptionsMenu re-reads the cart and swaps the icon; other results
     * change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == RESULT_OK) {
            //refresh cart stuff
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Called before onCreate, so the wrapped context is in place when setContentView inflates the
     * layout with Calligraphy's font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Time in milliseconds of the last back press that did not exit. It starts at 0, so the first
     * press after launch always shows the snackbar.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.

    /**
     * An open drawer is closed first and that press is not counted. Otherwise two presses within
     * TIME_INTERVAL exit: a press at 10000 ms stores 10000, and a second at 11500 ms passes 10000
     * + 2000 > 11500 and calls super. A second press at 12500 ms fails the test, shows the
     * snackbar again and restarts the window from 12500.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            } else {
                final Snackbar snackbar = Snackbar.make(drawer, "Tekan kembali sekali lagi untuk keluar", Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
            }
            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * Chooses at call time: AccountActivity for a signed-in member, or LoginActivity with to = 1
     * otherwise.
     */
    public void openProfile() {
        Intent i = new Intent(MainActivity.this, AccountActivity.class);

        if (dataPref.isLoggedIn()) {
            i = new Intent(MainActivity.this, AccountActivity.class);
        }
        else {
            i = new Intent(MainActivity.this, LoginActivity.class);
            i.putExtra("to", 1);
        }
        startActivity(i);
    }

    /**
     * Runs after onCreate and on every return to this screen, so a signed-in member's name,
     * balance and avatar are fetched again each time. A visitor causes no request.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (dataPref.isLoggedIn()) {
            new GetData().execute();
        }
    }

    /**
     * Fixes a list's height to the sum of all its rows, so the list shows every row at once. Each
     * row is built through the adapter, passing the previous row view back as convertView, then
     * measured and summed. Dividers add one height between each pair: three rows of 48px with a
     * 2px divider give 144 + 2*2 = 148. It must run after the adapter is set; with no adapter it
     * returns unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView) {
        ListAdapter listAdapter = myListView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width spec is UNSPECIFIED, so rows are measured at whatever width they ask for; only
        // the summed height is used.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, myListView);
            // Only the first row view gets explicit layout params; later passes may get that same
            // view back from the adapter as convertView.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (listAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
    }

    /**
     * Get member data
     **/
    class GetData extends AsyncTask<String, String, JSONObject> {

        /**
         * Each task object has its own parser. An AsyncTask instance can execute only once, so
         * every request in this class creates a new task object.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the store username with the member's email and kode from dataPref to
         * member_get_data on the background thread. Any exception, including a failed request, is
         * logged and turned into null, and onPostExecute does nothing on null.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/member_get_data";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(final JSONObject json) {
            // Only success == 1 updates the header. Each key is read in order, so a missing key
            // throws JSONException partway through, and the fields already set stay set.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        // The server's name replaces the one shown from stored member data in
                        // onCreate; dataPref itself is not updated here.
                        String nama = json.getString("nama");
                        textViewNama.setText(nama);

                        String saldo = json.getString("saldo");
                        Rupiah rupiah = new Rupiah();
                        // Rupiah formats the raw balance string for display. Whether the balance
                        // is visible at all is decided by GetStore, not here.
                        textViewSaldo.setText(rupiah.toRupiah(saldo));

                        String profile_image = json.getString("profile_picture");

                        // Picasso loads the avatar off the main thread and fits it into a 100x100
                        // px center crop. noFade shows it without a fade-in animation.
                        Picasso.with(MainActivity.this)
                                .load(profile_image)
                                .resize(100, 100)
                                .centerCrop()
                                .noFade()
                                .into(circleImageViewProfile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Check App Version
     **/
    class CheckVersi extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created on the UI thread before the request, cannot be cancelled by
            // the user, and is dismissed first thing in onPostExecute, whatever the reply.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/check_version";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                // The compiled-in versionCode goes out as text in the versi field, along with the
                // username.
                params.put("versi", String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(final JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // success == 1 means an update is offered: the server's message and link fill
                    // a dialog that cannot be cancelled. Any other success value shows the
                    // server's message as a toast. A null reply only closes the progress dialog.
                    if (success == 1) {
                        final String link = json.getString("link");

                        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Pembaruan Aplikasi");
                        alertDialog.setMessage(message);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Ya hands the link to whatever app handles ACTION_VIEW for it.
                                // The dialog is dismissed after that activity is started.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(link));
                                startActivity(i);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    else {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Check member
     **/
    class CheckMember extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Checks the stored member email and token, with the username and versionCode,
                // against member_check.
                String url = "https://shop-api.example/api/client_api_v2/member_check";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("token", dataPref.getMemberToken());
                params.put("versi", String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(final JSONObject json) {
            // A null reply leaves the member signed in and the screen unchanged.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // A passing check only refreshes the avatar, showing default_profile while it
                    // loads.
                    if (success == 1) {
                        String profile_image = json.getString("profile_picture");
                        String saldo = json.getString("saldo");

                        Picasso.with(MainActivity.this)
                                .load(profile_image)
                                .resize(100, 100)
                                .placeholder(R.drawable.default_profile)
                                .centerCrop()
                                .noFade()
                                .into(circleImageViewProfile);
                    }
                    else {
                        // A failing check shows the server's message and clears the stored member
                        // through setMember with nulls and false. It then starts LoginActivity
                        // with NEW_TASK plus CLEAR_TASK, which removes this activity and the rest
                        // of its task, so back cannot return to a signed-in screen.
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                        dataPref.setMember(null, null, null, null, false);
                        Intent i = new Intent(MainActivity.this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Get best seller products
     **/
    class GetProdukTerlaris extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Swaps in an empty list before the request, so this run's items never mix with a
            // previous run's. The grid keeps its old adapter until onPostExecute builds a new one
            // over this list.
            barangItemsTerlaris = new ArrayList<BarangItem>();
            layoutLoadingBestSellerProduct.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/get_best_seller_products";

                HashMap<String, String> params = new HashMap<String, String>();
                // args[0] is the store username, passed by GetStore.
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(final JSONObject json) {
            // The spinner is hidden before the reply is checked, so it also disappears on null or
            // failing replies.
            layoutLoadingBestSellerProduct.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang;
                        JSONObject c;

                        // Every product key is read with getString, so one missing key in any
                        // element throws JSONException. The grid then gets no new adapter,
                        // although the items parsed before the failure stay in the list.
                        barang = json.getJSONArray("barang");

                        //looping for each product
                        for (int i = 0; i < barang.length(); i++) {
                            c = barang.getJSONObject(i);

                            tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
                            tempBarang.setHargaGrosir1(c.getString("harga_grosir1"));
                            tempBarang.setHargaGrosir2(c.getString("harga_grosir2"));
                            tempBarang.setHargaGrosir3(c.getString("harga_grosir3"));
                            tempBarang.setHargaGrosir4(c.getString("harga_grosir4"));
                            tempBarang.setHargaGrosir5(c.getString("harga_grosir5"));
                            tempBarang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            tempBarang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            tempBarang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            tempBarang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            tempBarang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            tempBarang.setLink_bukalapak(c.getString("link_bukalapak"));
                            tempBarang.setLink_tokopedia(c.getString("link_tokopedia"));
                            tempBarang.setLink_shopee(c.getString("link_shopee"));
                            tempBarang.setUrl(c.getString("url"));
                            tempBarang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            tempBarang.setVariasi1_nama(c.getString("variasi1_nama"));
                            tempBarang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            tempBarang.setVariasi2_nama(c.getString("variasi2_nama"));
                            tempBarang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            tempBarang.setVariasi3_nama(c.getString("variasi3_nama"));
                            tempBarang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            tempBarang.setVariasi4_nama(c.getString("variasi4_nama"));
                            tempBarang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            tempBarang.setVariasi5_nama(c.getString("variasi5_nama"));
                            tempBarang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            tempBarang.setVariasi6_nama(c.getString("variasi6_nama"));
                            tempBarang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            tempBarang.setVariasi7_nama(c.getString("variasi7_nama"));
                            tempBarang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            tempBarang.setVariasi8_nama(c.getString("variasi8_nama"));
                            tempBarang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            tempBarang.setVariasi9_nama(c.getString("variasi9_nama"));
                            tempBarang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            tempBarang.setVariasi10_nama(c.getString("variasi10_nama"));

                            barangItemsTerlaris.add(tempBarang);
                        }

                        // Lays the grid out as one row: columns equal the server's jumlah_barang,
                        // and the width is that count times PRODUCT_LAYOUT_WIDTH, so 8 products at
                        // 180px give 1440px. The count comes from the reply, not from
                        // barang.length().
                        int jumlah_barang = json.getInt("jumlah_barang");
                        gridViewBestSellerProduct.setNumColumns(jumlah_barang);
                        int layout_width = jumlah_barang * PRODUCT_LAYOUT_WIDTH;
                        gridViewBestSellerProduct.getLayoutParams().width = layout_width;

                        barangAdapterTerlaris = new BarangAdapter(MainActivity.this, barangItemsTerlaris);
                        gridViewBestSellerProduct.setAdapter(barangAdapterTerlaris);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply shows the shared error toast. A reply with success != 1 shows
                // nothing, and the section header that GetStore made visible stays on screen.
                showToast.ToastError();
            }
        }

    }

    /**
     * Get products
     **/
    class GetBarang extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Set before the request starts, so onScroll, which keeps firing while the user
            // scrolls, cannot start a second request for the same page.
            loadingMore = true;
            layoutLoadingAllProducts.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/get_all_products";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);
                // p carries the page number as text, for example "2" for the second page.
                params.put("p", args[1]);

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared before the reply is checked. After a null or malformed reply page is
            // unchanged and noProduct is still false, so the next scroll to the end retries the
            // same page.
            loadingMore = false;
            layoutLoadingAllProducts.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        noProduct = false;
                        // pages is refreshed from every successful reply, so a change in the
                        // server's page count takes effect on the next scroll.
                        pages = json.getInt("pages");
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang;
                        JSONObject c;

                        barang = json.getJSONArray("barang");
                        //looping for each product
                        for (int i = 0; i < barang.length(); i++) {
                            c = barang.getJSONObject(i);

                            tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
                            tempBarang.setHargaGrosir1(c.getString("harga_grosir1"));
                            tempBarang.setHargaGrosir2(c.getString("harga_grosir2"));
                            tempBarang.setHargaGrosir3(c.getString("harga_grosir3"));
                            tempBarang.setHargaGrosir4(c.getString("harga_grosir4"));
                            tempBarang.setHargaGrosir5(c.getString("harga_grosir5"));
                            tempBarang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            tempBarang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            tempBarang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            tempBarang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            tempBarang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
                            tempBarang.setLink_bukalapak(c.getString("link_bukalapak"));
                            tempBarang.setLink_tokopedia(c.getString("link_tokopedia"));
                            tempBarang.setLink_shopee(c.getString("link_shopee"));
                            tempBarang.setUrl(c.getString("url"));
                            tempBarang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            tempBarang.setVariasi1_nama(c.getString("variasi1_nama"));
                            tempBarang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            tempBarang.setVariasi2_nama(c.getString("variasi2_nama"));
                            tempBarang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            tempBarang.setVariasi3_nama(c.getString("variasi3_nama"));
                            tempBarang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            tempBarang.setVariasi4_nama(c.getString("variasi4_nama"));
                            tempBarang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            tempBarang.setVariasi5_nama(c.getString("variasi5_nama"));
                            tempBarang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            tempBarang.setVariasi6_nama(c.getString("variasi6_nama"));
                            tempBarang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            tempBarang.setVariasi7_nama(c.getString("variasi7_nama"));
                            tempBarang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            tempBarang.setVariasi8_nama(c.getString("variasi8_nama"));
                            tempBarang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            tempBarang.setVariasi9_nama(c.getString("variasi9_nama"));
                            tempBarang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            tempBarang.setVariasi10_nama(c.getString("variasi10_nama"));

                            // Appended to the shared barangItems list, so every page loaded so far
                            // stays in one list in arrival order.
                            barangItems.add(tempBarang);
                        }

                        // The first successful page creates the adapter. Later pages hand the same
                        // growing list back and call notifyDataSetChanged, instead of setting a
                        // new adapter, which would rebuild the grid from the top.
                        if (barangAdapter == null) {
                            barangAdapter = new BarangAdapter(MainActivity.this, barangItems);
                            gridViewAllProducts.setAdapter(barangAdapter);
                        }
                        else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // Advances only after a successful page. With pages = 3, the first load
                        // leaves page at 2, the next at 3, and the last at 4, after which
                        // onScroll's page <= pages test stops further requests.
                        page += 1;
                    }
                    else {
                        // Any non-success reply stops paging. noProduct blocks onScroll until a
                        // later call succeeds, and the server's message is shown.
                        noProduct = true;
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showToast.ToastError();
            }
        }
    }

    /**
     * Get latest products
     **/
    class GetProdukTerbaru extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Same pattern as GetProdukTerlaris, for the latest-products grid: a fresh list, then
            // one-row sizing from jumlah_barang. Unlike the other section tasks, a non-success
            // reply here shows the server's message as a toast.
            barangItemsTerbaru = new ArrayList<BarangItem>();
            layoutLoadingLatestProduct.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/get_latest_products";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(JSONObject json) {
            // The spinner is hidden first, so a failed load leaves no spinner running.
            layoutLoadingLatestProduct.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang;
                        JSONObject c;

                        barang = json.getJSONArray("barang");
                        //looping for each product
                        for (int i = 0; i < barang.length(); i++) {
                            c = barang.getJSONObject(i);

                            tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
                            tempBarang.setHargaGrosir1(c.getString("harga_grosir1"));
                            tempBarang.setHargaGrosir2(c.getString("harga_grosir2"));
                            tempBarang.setHargaGrosir3(c.getString("harga_grosir3"));
                            tempBarang.setHargaGrosir4(c.getString("harga_grosir4"));
                            tempBarang.setHargaGrosir5(c.getString("harga_grosir5"));
                            tempBarang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            tempBarang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            tempBarang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            tempBarang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            tempBarang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            tempBarang.setLink_bukalapak(c.getString("link_bukalapak"));
                            tempBarang.setLink_tokopedia(c.getString("link_tokopedia"));
                            tempBarang.setLink_shopee(c.getString("link_shopee"));
                            tempBarang.setUrl(c.getString("url"));
                            tempBarang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            tempBarang.setVariasi1_nama(c.getString("variasi1_nama"));
                            tempBarang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            tempBarang.setVariasi2_nama(c.getString("variasi2_nama"));
                            tempBarang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            tempBarang.setVariasi3_nama(c.getString("variasi3_nama"));
                            tempBarang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            tempBarang.setVariasi4_nama(c.getString("variasi4_nama"));
                            tempBarang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            tempBarang.setVariasi5_nama(c.getString("variasi5_nama"));
                            tempBarang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            tempBarang.setVariasi6_nama(c.getString("variasi6_nama"));
                            tempBarang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            tempBarang.setVariasi7_nama(c.getString("variasi7_nama"));
                            tempBarang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            tempBarang.setVariasi8_nama(c.getString("variasi8_nama"));
                            tempBarang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            tempBarang.setVariasi9_nama(c.getString("variasi9_nama"));
                            tempBarang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            tempBarang.setVariasi10_nama(c.getString("variasi10_nama"));

                            barangItemsTerbaru.add(tempBarang);
                        }

                        int jumlah_barang = json.getInt("jumlah_barang");
                        gridViewLatestProduct.setNumColumns(jumlah_barang);
                        int layout_width = jumlah_barang * PRODUCT_LAYOUT_WIDTH;
                        gridViewLatestProduct.getLayoutParams().width = layout_width;

                        barangAdapterTerbaru = new BarangAdapter(MainActivity.this, barangItemsTerbaru);
                        gridViewLatestProduct.setAdapter(barangAdapterTerbaru);
                    }
                    else {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
            }
        }

    }

    /**
     * Get featured products
     **/
    class GetProdukPilihan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Featured-products task, started by GetStore only when kategori_pilihan is "1" with a
            // nonzero category id. Only the username is sent, so the category id is not part of
            // this request.
            barangItemsPilihan = new ArrayList<BarangItem>();
            layoutLoadingFeaturedProduct.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/get_featured_products";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before parsing, so the spinner disappears on every outcome.
            layoutLoadingFeaturedProduct.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang;
                        JSONObject c;

                        barang = json.getJSONArray("barang");
                        //looping for each product
                        for (int i = 0; i < barang.length(); i++) {
                            c = barang.getJSONObject(i);

                            tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
                            tempBarang.setHargaGrosir1(c.getString("harga_grosir1"));
                            tempBarang.setHargaGrosir2(c.getString("harga_grosir2"));
                            tempBarang.setHargaGrosir3(c.getString("harga_grosir3"));
                            tempBarang.setHargaGrosir4(c.getString("harga_grosir4"));
                            tempBarang.setHargaGrosir5(c.getString("harga_grosir5"));
                            tempBarang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            tempBarang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            tempBarang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            tempBarang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            tempBarang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            tempBarang.setLink_bukalapak(c.getString("link_bukalapak"));
                            tempBarang.setLink_tokopedia(c.getString("link_tokopedia"));
                            tempBarang.setLink_shopee(c.getString("link_shopee"));
                            tempBarang.setUrl(c.getString("url"));
                            tempBarang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            tempBarang.setVariasi1_nama(c.getString("variasi1_nama"));
                            tempBarang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            tempBarang.setVariasi2_nama(c.getString("variasi2_nama"));
                            tempBarang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            tempBarang.setVariasi3_nama(c.getString("variasi3_nama"));
                            tempBarang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            tempBarang.setVariasi4_nama(c.getString("variasi4_nama"));
                            tempBarang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            tempBarang.setVariasi5_nama(c.getString("variasi5_nama"));
                            tempBarang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            tempBarang.setVariasi6_nama(c.getString("variasi6_nama"));
                            tempBarang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            tempBarang.setVariasi7_nama(c.getString("variasi7_nama"));
                            tempBarang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            tempBarang.setVariasi8_nama(c.getString("variasi8_nama"));
                            tempBarang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            tempBarang.setVariasi9_nama(c.getString("variasi9_nama"));
                            tempBarang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            tempBarang.setVariasi10_nama(c.getString("variasi10_nama"));

                            barangItemsPilihan.add(tempBarang);
                        }

                        int jumlah_barang = json.getInt("jumlah_barang");
                        // Same one-row sizing as the best-seller grid: jumlah_barang columns, each
                        // PRODUCT_LAYOUT_WIDTH wide.
                        gridViewFeaturedProduct.setNumColumns(jumlah_barang);
                        int layout_width = jumlah_barang * PRODUCT_LAYOUT_WIDTH;
                        gridViewFeaturedProduct.getLayoutParams().width = layout_width;

                        barangAdapterPilihan = new BarangAdapter(MainActivity.this, barangItemsPilihan);
                        gridViewFeaturedProduct.setAdapter(barangAdapterPilihan);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
            }
        }

    }

    /**
     * Get app status
     **/

    class GetStatus extends AsyncTask<String, String, String> {

        JSONParser jsonParser = new JSONParser();

        /**
         * Hide the info menu until the status is known
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // dataPref.setInfo keeps a stored copy next to infoEnable. Both are cleared here and
            // then set together in doInBackground.
            infoEnable = false;
            dataPref.setInfo(false);
            supportInvalidateOptionsMenu();
        }

        /**
         * Check whether the store is premium
         */
        protected String doInBackground(String... args) {

            // Unlike the other tasks, this one decides everything on the background thread and
            // returns null; the outcome travels through infoEnable, dataPref and error.
            // makeHttpRequest is called outside any try block here, unlike in the other tasks.
            String url = "https://shop-api.example/api/client_api_v2/check_premium";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", args[0]);

            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // Outcomes: success 1 with active 1 keeps the info item hidden. Success 1 with
                    // any other active value, or any other success value, shows it. A missing key
                    // throws JSONException, which leaves the hidden state set in onPreExecute.
                    int aktif = json.getInt("active");

                    if (success == 1) {
                        if (aktif == 1) {
                            infoEnable = false;
                            dataPref.setInfo(false);
                        }
                        else {
                            infoEnable = true;
                            dataPref.setInfo(true);
                        }
                    }
                    else {
                        infoEnable = true;
                        dataPref.setInfo(true);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No JSON hides the info item and sets error, so onPostExecute reports a
                // connection problem.
                infoEnable = false;
                error = 1;
            }

            return null;
        }

        /**
         * After completing background task refresh the options menu
         **/
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after doInBackground has written infoEnable, so the rebuilt
            // menu sees the final value.
            if (error == 1) {
                Toast.makeText(MainActivity.this, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }

            if (infoEnable) {
            }

            // Rebuilding the menu makes onCreateOptionsMenu read infoEnable again and show or hide
            // the info item.
            supportInvalidateOptionsMenu();
        }

    }

    /**
     * Get store details
     **/
    class GetStore extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/get_store";

                HashMap<String, String> params = new HashMap<String, String>();
                // args[0] is the store username read from the asset in onCreate.
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(final JSONObject json) {
            // A null reply shows the error toast and closes the home screen, because nothing on it
            // can be set up without the store settings.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // On success, every store setting is saved to dataPref before any view is
                    // touched, so other screens can read it from there. Numeric fields use getInt,
                    // which also accepts numeric strings. pembayaran_kode and dropship go through
                    // Integer.parseInt, so a non-numeric value throws NumberFormatException, which
                    // the JSONException handler below does not catch.
                    if (success == 1) {
                        String namatoko = json.getString("namatoko");
                        dataPref.setNamaToko(namatoko);
                        String tentang = json.getString("tentang");
                        dataPref.setTentang(tentang);
                        String sms = json.getString("sms");
                        dataPref.setSms(sms);
                        String bbm = json.getString("bbm");
                        dataPref.setBbm(bbm);
                        String wa = json.getString("wa");
                        dataPref.setWa(wa);
                        String line = json.getString("line");
                        dataPref.setLine(line);
                        String pembayaran = json.getString("pembayaran");
                        dataPref.setPembayaran(pembayaran);
                        int banner = json.getInt("banner");
                        dataPref.setBanner(banner);
                        String banner_desc = json.getString("banner_description");
                        dataPref.setBannerDesc(banner_desc);
                        int pembayaran_kode = Integer.parseInt(json.getString("pembayaran_kode"));
                        dataPref.setKodePembayaran(pembayaran_kode);
                        int dropship = Integer.parseInt(json.getString("dropship"));
                        dataPref.setDropship(dropship);
                        //set lokasi lat lon
                        String lokasi_lat = json.getString("lokasi_lat");
                        dataPref.setLokasiLat(lokasi_lat);
                        String lokasi_lon = json.getString("lokasi_lon");
                        dataPref.setLokasiLon(lokasi_lon);
                        int pengiriman = json.getInt("pengiriman");
                        dataPref.setPengiriman(pengiriman);
                        int delivery = json.getInt("delivery");
                        dataPref.setDelivery(delivery);
                        int saldo = json.getInt("saldo");
                        dataPref.setSaldo(saldo);
                        int jenis = json.getInt("jenis");
                        dataPref.setJenis(jenis);
                        String website = json.getString("website");
                        dataPref.setWebsite(website);

                        // The balance shows only when the store's saldo setting is 1 and a member
                        // is signed in; GetData fills in its text.
                        if (dataPref.getSaldo() == 1 && dataPref.isLoggedIn()) {
                            textViewSaldo.setVisibility(View.VISIBLE);
                        }
                        else {
                            textViewSaldo.setVisibility(View.INVISIBLE);
                        }

                        // The empty title left by onCreate is replaced with one that
                        // customActionBar builds from the saved store name.
                        getSupportActionBar().setTitle(customActionBar.setActionBar(dataPref.getNamaToko()));

                        // These flags shape the drawer and the home sections for this store. Each
                        // zero hides its item, and most nonzero values show it.
                        int menu_pengiriman = json.getInt("menu_pengiriman");
                        int menu_pembayaran = json.getInt("menu_pembayaran");
                        int menu_kategori = json.getInt("menu_kategori");
                        int menu_kategori_list = json.getInt("menu_kategori_list");
                        int menu_konfirmasi = json.getInt("menu_konfirmasi");
                        int evoucher = json.getInt("evoucher");
                        banner_updated = json.getString("banner_updated");

                        if (menu_pengiriman == 0) {
                            navigationView.getMenu().findItem(R.id.action_pengiriman).setVisible(false);
                        }
                        else {
                            navigationView.getMenu().findItem(R.id.action_pengiriman).setVisible(true);
                        }

                        if (menu_pembayaran == 0) {
                            navigationView.getMenu().findItem(R.id.action_pembayaran).setVisible(false);
                        }
                        else {
                            navigationView.getMenu().findItem(R.id.action_pembayaran).setVisible(true);
                        }

                        // A zero flag hides the confirmation item. A nonzero flag shows it only to
                        // a signed-in member, which matches the sign-in rule applied in onCreate.
                        if (menu_konfirmasi == 0) {
                            navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(false);
                        }
                        else {
                            if (dataPref.isLoggedIn()) {
                                navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(true);
                            }
                        }

                        // GetKategori also sets layoutKategori and layoutListKategori from its own
                        // reply, so the visibility comes from whichever of the two onPostExecute
                        // calls runs later.
                        if (menu_kategori == 0) {
                            layoutKategori.setVisibility(View.GONE);
                        }
                        else {
                            layoutKategori.setVisibility(View.VISIBLE);
                        }

                        if (menu_kategori_list == 0) {
                            layoutListKategori.setVisibility(View.GONE);
                        }
                        else {
                            layoutListKategori.setVisibility(View.VISIBLE);
                        }

                        // The e-voucher buttons appear only when evoucher is exactly 1.
                        if (evoucher == 1) {
                            layoutEvoucher.setVisibility(View.VISIBLE);
                        }
                        else {
                            layoutEvoucher.setVisibility(View.GONE);
                        }

                        //menu show product
                        kategori_pilihan = json.getString("kategori_pilihan");
                        kategori_pilihan_idkategori = json.getString("kategori_pilihan_idkategori");
                        kategori_terlaris = json.getString("kategori_terlaris");
                        kategori_terlaris_idkategori = json.getString("kategori_terlaris_idkategori");
                        kategori_terbaru = json.getString("kategori_terbaru");
                        int welcome_message = json.getInt("welcome_message");

                        // When welcome_message is 1, the WebView is configured and loaded with
                        // this store's welcome page, with JavaScript, geolocation and
                        // script-opened windows enabled. The page never navigates inside itself:
                        // every link goes through setAction.
                        if (welcome_message == 1) {
                            webViewWelcome.setVisibility(View.VISIBLE);
                            webViewWelcome.getSettings().setJavaScriptEnabled(true);
                            webViewWelcome.getSettings().setGeolocationEnabled(true);
                            webViewWelcome.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                            webViewWelcome.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                                    AlertDialog.Builder b = new AlertDialog.Builder(view.getContext())
                                            .setMessage(message)
                                            .setCancelable(false)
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

                            webViewWelcome.setHorizontalScrollBarEnabled(false);
                            webViewWelcome.setVerticalScrollBarEnabled(false);
                            // Download links are handed to the system as ACTION_VIEW intents
                            // instead of being saved by the WebView.
                            webViewWelcome.setDownloadListener(new DownloadListener() {
                                @Override
                                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });
                            webViewWelcome.setWebViewClient(new WebViewClient() {

                                // The request overload is called on API 24 and up, the string
                                // overload on older versions. Both funnel into setAction, so links
                                // behave the same everywhere.
                                @TargetApi(Build.VERSION_CODES.N)
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    Uri uri = request.getUrl();
                                    return setAction(uri);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Uri uri = Uri.parse(url);
                                    return setAction(uri);
                                }

                                // The view is hidden while a page loads and shown again in
                                // onPageFinished, so a page that is still loading is not shown.
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                                    // Page loading started
                                    webViewWelcome.setVisibility(View.GONE);

                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    webViewWelcome.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    // This overload is only called from API 23 on. It shows the
                                    // connection toast and hides the view, but onPageFinished, if
                                    // it runs afterwards, will show the view again.
                                    Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                                    webViewWelcome.setVisibility(View.GONE);
                                }

                                // web links open in WebViewActivity, other schemes go to the system
                                public boolean setAction(Uri uri) {
                                    String url = uri.toString();

                                    if (url.startsWith("http://") || url.startsWith("https://")) {
                                        Intent i = new Intent(MainActivity.this, WebViewActivity.class);
                                        i.putExtra("url", url);
                                        startActivity(i);
                                    }
                                    else {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        try {
                                            startActivity(i);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Returning true means the WebView never navigates by itself.
                                    // Every link leaves the welcome area: http and https open
                                    // WebViewActivity, and any other scheme goes out as an
                                    // ACTION_VIEW intent, which opens nothing when no app
                                    // handles it.
                                    return true;
                                }
                            });

                            webViewWelcome.setDownloadListener(new DownloadListener() {
                                public void onDownloadStart(String url, String userAgent,
                                                            String contentDisposition, String mimetype,
                                                            long contentLength) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });

                            // clearCache(true) clears the WebView's resource cache, including
                            // files on disk, before loading, so the welcome page is fetched again
                            // from the server.
                            webViewWelcome.clearCache(true);

                            // The store username is sent as the idtoko query parameter, so each
                            // store gets its own welcome page.
                            String myurl = "https://shop-api.example/data/welcome/?idtoko=" + dataPref.getUsername();
                            webViewWelcome.loadUrl(myurl);
                        }
                        else {
                            webViewWelcome.setVisibility(View.GONE);
                        }

                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        String convertedDate = dateFormat.format(date);

                        // Auto cycling is stopped before any slides are added, and restarted only
                        // when the first banner is enabled.
                        sliderLayout.stopAutoCycle();

                        // Up to three slides are added, one for each banner flag equal to 1. Each
                        // image URL is built from the username, a per-banner suffix and
                        // banner_updated, and each slide opens PromoActivity with bannerId 1, 2 or
                        // 3.
                        if (json.getInt("banner") == 1) {
                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image("https://shop-api.example/gambar/banner/" + dataPref.getUsername() + ".jpg?" + banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);

                            sliderLayout.addSlider(defaultSliderView);

                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(MainActivity.this, PromoActivity.class);
                                    i.putExtra("bannerId", 1);
                                    startActivity(i);
                                }
                            });
                        }

                        if (json.getInt("banner2") == 1) {
                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image("https://shop-api.example/gambar/banner/" + dataPref.getUsername() + "_2.jpg?" + banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);

                            sliderLayout.addSlider(defaultSliderView);

                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(MainActivity.this, PromoActivity.class);
                                    i.putExtra("bannerId", 2);
                                    startActivity(i);
                                }
                            });
                        }

                        if (json.getInt("banner3") == 1) {
                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image("https://shop-api.example/gambar/banner/" + dataPref.getUsername() + "_3.jpg?" + banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);

                            sliderLayout.addSlider(defaultSliderView);

                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(MainActivity.this, PromoActivity.class);
                                    i.putExtra("bannerId", 3);
                                    startActivity(i);
                                }
                            });
                        }

                        if (json.getInt("banner2") != 1 && json.getInt("banner3") != 1) {
                            sliderLayout.stopAutoCycle();
                        }

                        // The first banner flag alone decides visibility. With banner 0 the slider
                        // stays hidden even if banner2 or banner3 added slides. When it is shown,
                        // cycling restarts from the first slide.
                        if (json.getInt("banner") == 1) {
                            sliderLayout.setVisibility(View.VISIBLE);
                            sliderLayout.setDuration(60);
                            sliderLayout.setCurrentPosition(0);
                            sliderLayout.startAutoCycle();
                        }
                        else {
                            sliderLayout.setVisibility(View.GONE);
                        }

                        // Each optional section is hidden unless enabled, and a shown section
                        // starts its own task. Those tasks are created here, so they always run
                        // after GetStore has saved the flags they depend on.
                        if (!kategori_pilihan.equals("1") || kategori_pilihan_idkategori.equals("0")) {
                            layoutFeaturedProduct.setVisibility(View.GONE);
                        }
                        else {
                            new GetProdukPilihan().execute(dataPref.getUsername());
                            layoutFeaturedProduct.setVisibility(View.VISIBLE);
                        }

                        if (!kategori_terlaris.equals("1") || kategori_terlaris_idkategori.equals("0")) {
                            layoutBestSellerProduct.setVisibility(View.GONE);
                        }
                        else {
                            new GetProdukTerlaris().execute(dataPref.getUsername());
                            layoutBestSellerProduct.setVisibility(View.VISIBLE);
                        }

                        // kategori_terbaru equal to "1" shows the paged all-products section,
                        // loads the page held in the page field (1 on the first run), and installs
                        // the scroll listener that loads the rest.
                        if (kategori_terbaru.equals("1")) {
                            layoutProducts.setVisibility(View.VISIBLE);
                            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));

                            gridViewAllProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                    // A new page is requested when the last visible item is the
                                    // last one loaded, no load is running, and page has not passed
                                    // pages. With pages = 3: after page 1 loads, page is 2, so
                                    // reaching the end asks for 2, then 3. Then page becomes 4, 4
                                    // <= 3 fails, and scrolling requests nothing more.
                                    if (!noProduct) {
                                        int lastInScreen = firstVisibleItem + visibleItemCount;
                                        if ((lastInScreen == totalItemCount) && !(loadingMore) && (page <= pages)) {
                                            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            layoutProducts.setVisibility(View.GONE);
                        }

                    }
                    else {
                        // A reply with success != 1 shows its message and closes the home screen.
                        // A JSONException, by contrast, is only logged and leaves the screen
                        // partly set up.
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
                finish();
            }
        }
    }

    /**
     * Get category
     **/
    class GetKategori extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Shares loadingMore with GetBarang, so all-products paging waits while categories
            // load.
            loadingMore = true;
            layoutLoadingKategori.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                String url = "https://shop-api.example/api/client_api_v2/get_categories";

                HashMap<String, String> params = new HashMap<String, String>();
                // Only the username is sent; the page argument that onCreate passes is never read.
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(JSONObject json) {
            loadingMore = false;
            layoutLoadingKategori.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // Parsed categories are appended to kategoriItems, and both category adapters
                    // built below wrap that same list.
                    if (success == 1) {
                        KategoriItem tempKategori = new KategoriItem();
                        JSONArray kategori;
                        JSONObject c;

                        kategori = json.getJSONArray("kategori");
                        //looping for each category
                        for (int i = 0; i < kategori.length(); i++) {
                            c = kategori.getJSONObject(i);

                            tempKategori = new KategoriItem();
                            tempKategori.setIdkategori(c.getString("idkategori"));
                            tempKategori.setNama(c.getString("nama"));
                            tempKategori.setGambar(c.getString("gambar"));

                            //menambahkan object KategoriItem
                            kategoriItems.add(tempKategori);
                        }
                        // The menu_kategori branch further down sets this same visibility again,
                        // so its result is the one that stands.
                        if (kategori.length() < 1) {
                            layoutKategori.setVisibility(View.GONE);
                        }
                        else {
                            layoutKategori.setVisibility(View.VISIBLE);
                        }

                        int menu_kategori = json.getInt("menu_kategori"); //menu kategori di bagian bawah
                        int menu_kategori_list = json.getInt("menu_kategori_list"); //menu kategori di slide bar samping
                        kategoriAdapter = new KategoriAdapter(MainActivity.this, kategoriItems);

                        // A nonzero menu_kategori_list fills the drawer list.
                        // setListViewHeightBasedOnChildren runs after the adapter is set, because
                        // it measures rows through that adapter.
                        if (menu_kategori_list != 0) {
                            listViewKategori.setAdapter(kategoriAdapter);
                            setListViewHeightBasedOnChildren(listViewKategori);
                            layoutListKategori.setVisibility(View.VISIBLE);

                            listViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                    Intent i = new Intent(MainActivity.this, KategoriActivity.class);
                                    i.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                                    i.putExtra("nama", kategoriItems.get(position).getNama());
                                    startActivityForResult(i, 101);
                                }
                            });
                        }

                        // The home strip is one row: 6 categories with a CATEGORY_LAYOUT_WIDTH of
                        // 120px give six columns and a 720px-wide grid. Taps open KategoriActivity
                        // with request code 101, like the drawer list.
                        if (menu_kategori != 0) {
                            layoutKategori.setVisibility(View.VISIBLE);
                            int jumlah_kategori = kategori.length();
                            gridViewKategori.setNumColumns(jumlah_kategori);
                            int layout_width = jumlah_kategori * CATEGORY_LAYOUT_WIDTH;
                            gridViewKategori.getLayoutParams().width = layout_width;

                            mainKategoriAdapter = new MainKategoriAdapter(MainActivity.this, kategoriItems);
                            gridViewKategori.setAdapter(mainKategoriAdapter);

                            gridViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent i = new Intent(MainActivity.this, KategoriActivity.class);
                                    i.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                                    i.putExtra("nama", kategoriItems.get(position).getNama());
                                    startActivityForResult(i, 101);
                                }
                            });
                        }
                        else {
                            layoutKategori.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply shows the shared error toast, and the category areas keep whatever
                // visibility GetStore gave them.
                showToast.ToastError();
            }
        }
    }

}
