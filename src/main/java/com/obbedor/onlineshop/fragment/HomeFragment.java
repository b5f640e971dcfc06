/*
 * Drives the shop's home screen. onCreateView reads the store id and theme color from bundled
 * assets and checks connectivity. It then starts AsyncTasks that post to the store API, and their
 * onPostExecute callbacks fill the header, menu, categories, banners, welcome page and product
 * grids. GetStore is the hub: it saves store settings to DataPref and, from the kategori_* flags
 * it stores, chains the featured, best-seller and paged all-products loads. Links from menus,
 * WebViews and deep links go through openMainMenu or setAction, which map store-site paths to
 * activities. Swipe-to-refresh clears lists and adapters, restarts most loads and drops replies
 * from superseded tasks.
 */
package com.obbedor.onlineshop.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.EVoucherActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.TopUpActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.adapter.KategoriAdapter;
import com.obbedor.onlineshop.adapter.MainKategoriAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.BannerSliderView;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.ExpandableHeightGridView;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KategoriItem;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every view reference plus the state the nested tasks share. All onPostExecute callbacks
 * run on the main thread, but GetStatus writes infoEnable, error and DataPref from its background
 * step, and every doInBackground reads DataPref off the main thread.
 */
public class HomeFragment extends Fragment {
    /**
     * Only used as the log tag when onShowFileChooser cannot create the camera's image file.
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Request codes that onRequestPermissionsResult switches on; each case looks only at the first
     * grant result and shows a reminder toast when it is missing or denied.
     */
    private static final int REQUEST_FINE_LOCATION = 111;
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Both file-chooser request codes are 1. onActivityResult tells the two upload paths apart by
     * API level and by which pending callback, mFilePathCallback or mUploadMessage, is non-null,
     * so any other activity started here with code 1 would also be read as a chooser reply.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pixel sizes read once from dimension resources in onCreateView. The horizontal product and
     * category grids set their width to item count times one of these, so a single row of N cards
     * is N widths wide.
     */
    int PRODUCT_LAYOUT_WIDTH;
    int PRODUCT_LAYOUT_HEIGHT;
    int CATEGORY_LAYOUT_WIDTH;
    Button buttonAllProducts,buttonPulsa,buttonData,buttonListrik,buttonLainnya,buttonSaldo,buttonVoucher,buttonObbeDor;
    ConnectionDetector connectionDetector;
    View v,bannerView;
    DataPref dataPref;
    Cart cart;
    NotificationPref notificationPref;
    ShowToast showToast;
    PengirimanPref pengirimanPref;
    LinearLayout layoutFeaturedProduct;
    RelativeLayout layoutBackground;
    LinearLayout layoutLatestProduct;
    LinearLayout layoutBestSellerProduct;
    LinearLayout layoutAllProducts;
    LinearLayout layoutKategori;
    LinearLayout layoutSaldoVoucher;
    LinearLayout layoutLoadingFeaturedProduct;
    LinearLayout layoutLoadingLatestProduct;
    LinearLayout layoutLoadingBestSellerProduct;
    LinearLayout layoutLoadingAllProducts;
    LinearLayout layoutLoadingKategori,layoutProducts,layoutBannerBackground;
    LinearLayout layoutSearch, layoutEvoucher, layoutInfoObbeDor;
    LinearLayout layoutFeaturedProductBackground,layoutBestSellerProductBackground;
    LinearLayout layoutAllProductsBackground;
    LinearLayout layoutMainMenu,layoutMainMenuRow1,layoutMainMenuRow2;
    LinearLayout layoutMainMenuItem1,layoutMainMenuItem2,layoutMainMenuItem3,layoutMainMenuItem4,layoutMainMenuItem5,layoutMainMenuItem6,layoutMainMenuItem7,layoutMainMenuItem8;
    SwipeRefreshLayout swipeRefreshLayoutHome;
    ImageButton imageButtonSearch,imageButtonChat,imageButtonPemberitahuan,imageButtonInfo;
    ShimmerFrameLayout shimmerFrameLayoutHome, shimmerFrameLayoutMenu, shimmerFrameLayoutWelcome, shimmerFrameLayoutKategori, shimmerFrameLayoutProdukPilihan, shimmerFrameLayoutProdukTerlaris, shimmerFrameLayoutProduk;
    ListView listView;
    WebView webViewWelcome;
    BarangAdapter barangAdapter,barangAdapterPilihan,barangAdapterTerbaru,barangAdapterTerlaris;
    ArrayList<KategoriItem> kategoriItems = new ArrayList<KategoriItem>();
    KategoriAdapter kategoriAdapter;
    /**
     * page is the next all-products page to request, starting at 1 and advanced only after a
     * successful GetBarang. pages is the total the server last reported and stays 0 until the
     * first reply. error is raised by GetStatus when the status call gets no reply.
     */
    int page = 1,pages,error = 0;
    /**
     * True from GetBarang.onPreExecute until the latest task's reply is handled; the scroll
     * listener checks it so that only one page request is in flight at a time.
     */
    boolean loadingMore = false;
    TextView textViewSearch;
    /**
     * member_saldo keeps the raw balance string from the last successful CheckMember and is what
     * the balance button passes to TopUpActivity, so it reads "0" until that reply arrives.
     * username holds the store id that getUsername reads from the bundled asset.
     */
    String banner_updated,username,member_saldo = "0";
    SliderLayout sliderLayout;
    ExpandableHeightGridView gridViewAllProducts,gridViewKategoriVertical;
    GridView gridViewKategori,gridViewFeaturedProduct,gridViewLatestProduct,gridViewBestSellerProduct;
    PagerIndicator custom_indicator;
    /**
     * Pending WebView upload callbacks: mUploadMessage for the older single-Uri chooser,
     * mFilePathCallback for onShowFileChooser. Each must be answered once and then cleared in
     * onActivityResult, or the page keeps waiting for a file.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * mCameraPhotoPath is the file: URI string of the photo file handed to the camera by
     * onShowFileChooser, used when the chooser result carries no data; mCapturedImageURI plays the
     * same role for the older chooser path.
     */
    private String mCameraPhotoPath;
    private Uri mCapturedImageURI = null;
    /**
     * infoEnable mirrors the info flag that GetStatus stores in DataPref and decides whether its
     * onPostExecute adds the bottom info bar.
     */
    boolean infoEnable = true, loaded = false;
    MainKategoriAdapter mainKategoriAdapter;
    private WebSettings webSettings;
    private static final int TIME_INTERVAL = 2000;
    private long mBackPressed;
    ImageView imageViewMainMenuItem1,imageViewMainMenuItem2,imageViewMainMenuItem3,imageViewMainMenuItem4;
    ImageView imageViewMainMenuItem5,imageViewMainMenuItem6,imageViewMainMenuItem7,imageViewMainMenuItem8;
    TextView textViewMainMenuItem1,textViewMainMenuItem2,textViewMainMenuItem3,textViewMainMenuItem4;
    TextView textViewMainMenuItem5,textViewMainMenuItem6,textViewMainMenuItem7,textViewMainMenuItem8;
    int NumColumns = 5;
    ArrayList<BarangItem> barangItemsPilihan = new ArrayList<>();
    ArrayList<BarangItem> barangItemsTerbaru = new ArrayList<>();
    ArrayList<BarangItem> barangItemsTerlaris = new ArrayList<>();
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    // The requests sent last; a reply to one sent before a refresh is dropped.
    GetKategori getKategori;
    GetBarang getBarang;
    GetProdukPilihan getProdukPilihan;
    GetProdukTerlaris getProdukTerlaris;
    /**
     * Section switches copied from the GetStore reply. A section loads only when its flag is "1",
     * and the featured and best-seller sections also need a category id other than "0". The "0"
     * defaults keep every section off if a refresh happens before GetStore has answered.
     */
    String kategori_pilihan = "0",kategori_pilihan_idkategori = "0",kategori_terlaris = "0",kategori_terlaris_idkategori = "0",kategori_terbaru = "0";
    /**
     * versionCode is sent as the "versi" field of the member check.
     */
    int versionCode = 145,jumlah_barang_semua,lastPosition;
    String versionName = "4.58";
    /**
     * Set when a GetBarang reply reports failure and cleared by the next success; while it is true
     * the scroll listener requests no further pages.
     */
    boolean noProduct = false;
    /**
     * Each section task that reads one of these flags skips its own shimmer on its first run,
     * while the full-screen home shimmer still covers the page, and shows it on later runs such as
     * after a pull-to-refresh.
     */
    boolean firstLoadMenu = true,firstLoadWelcome = true,firstLoadKategori = true,firstLoadPilihan = true;
    boolean firstLoadTerbaru = true, firstLoadTerlaris = true, firstLoadProduk = true;
    /**
     * Host activity kept from onAttach and used for assets, permission requests, adapters and
     * finishing the screen, so any code that reaches it must run after attach.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context type throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    /**
     * Inflates the layout, binds views and click listeners, and only when a connection is
     * available starts the first round of loads and wires the refresh, search and grid listeners.
     * The deep-link check at the end runs in both cases.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);

        // DataPref must exist before getColor, which stores the asset color in it, and before any
        // view below is tinted from dataPref.getColor().
        dataPref        = new DataPref(v.getContext());
        getColor();
        showToast       = new ShowToast(v.getContext());
        pengirimanPref  = new PengirimanPref(v.getContext());
        notificationPref   = new NotificationPref(v.getContext());

        // getDimension returns pixels as a float and the int cast drops the fraction, so 157.5
        // becomes 157.
        PRODUCT_LAYOUT_WIDTH    = (int)(getResources().getDimension(R.dimen.product_layout_width));
        PRODUCT_LAYOUT_HEIGHT   = (int)(getResources().getDimension(R.dimen.product_layout_height));
        CATEGORY_LAYOUT_WIDTH   = (int)(getResources().getDimension(R.dimen.category_layout_width));

        layoutBackground = (RelativeLayout) v.findViewById(R.id.layoutBackground);
        layoutSearch = (LinearLayout) v.findViewById(R.id.layoutSearch);
        // Color.parseColor needs the stored string in a form such as #RRGGBB and throws
        // IllegalArgumentException otherwise, so the color asset must hold exactly such a string
        // with nothing around it.
        layoutSearch.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        layoutFeaturedProductBackground     = (LinearLayout)v.findViewById(R.id.layoutFeaturedProductBackground);
        layoutBestSellerProductBackground   = (LinearLayout)v.findViewById(R.id.layoutBestSellerProductBackground);
        layoutAllProductsBackground         = (LinearLayout)v.findViewById(R.id.layoutAllProductsBackground);
        layoutBannerBackground              = (LinearLayout)v.findViewById(R.id.layoutBannerBackground);
        // Every content section starts hidden and only the full-screen shimmer shows; the network
        // callbacks reveal sections as their replies arrive, and GetStore hides the home shimmer
        // only when it succeeds.
        layoutBannerBackground.setVisibility(View.GONE);
        layoutProducts = (LinearLayout) v.findViewById(R.id.layoutProducts);
        layoutProducts.setVisibility(View.GONE);
        layoutSaldoVoucher = (LinearLayout) v.findViewById(R.id.layoutSaldoVoucher);
        layoutSaldoVoucher.setVisibility(View.GONE);
        swipeRefreshLayoutHome      =(SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutHome);
        shimmerFrameLayoutHome      = (ShimmerFrameLayout)v.findViewById(R.id.shimmerFrameLayoutHome);
        shimmerFrameLayoutHome.setVisibility(View.VISIBLE);
        shimmerFrameLayoutMenu      = (ShimmerFrameLayout) v.findViewById(R.id.shimmerFrameLayoutMenu);
        shimmerFrameLayoutMenu.setVisibility(View.GONE);
        shimmerFrameLayoutWelcome   = (ShimmerFrameLayout) v.findViewById(R.id.shimmerFrameLayoutWelcome);
        shimmerFrameLayoutWelcome.setVisibility(View.GONE);
        shimmerFrameLayoutKategori  = (ShimmerFrameLayout)v.findViewById(R.id.shimmerFrameLayoutKategori);
        shimmerFrameLayoutKategori.setVisibility(View.GONE);
        shimmerFrameLayoutProdukPilihan  = (ShimmerFrameLayout)v.findViewById(R.id.shimmerFrameLayoutProdukPilihan);
        shimmerFrameLayoutProdukPilihan.setVisibility(View.GONE);
        shimmerFrameLayoutProdukTerlaris  = (ShimmerFrameLayout)v.findViewById(R.id.shimmerFrameLayoutProdukTerlaris);
        shimmerFrameLayoutProdukTerlaris.setVisibility(View.GONE);
        shimmerFrameLayoutProduk = (ShimmerFrameLayout) v.findViewById(R.id.shimmerFrameLayoutProduk);
        shimmerFrameLayoutProduk.setVisibility(View.GONE);

        layoutInfoObbeDor = (LinearLayout) v.findViewById(R.id.layoutInfoObbeDor);
        layoutInfoObbeDor.setVisibility(View.GONE);
        buttonObbeDor = (Button)v.findViewById(R.id.buttonObbeDor);
        buttonVoucher = (Button)v.findViewById(R.id.buttonVoucher);
        buttonSaldo = (Button)v.findViewById(R.id.buttonSaldo);
        // The balance button forwards the last known raw balance string. The bar holding it only
        // becomes visible once GetStore finds the balance feature on while a member is logged in.
        buttonSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, TopUpActivity.class);
                i.putExtra("saldo",member_saldo);
                startActivity(i);
            }
        });
        buttonVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(v.getContext(), VoucherActivity.class));
            }
        });
        // Opens the platform's home page through a plain ACTION_VIEW intent, so an external
        // browser or another handler shows it rather than the in-app WebView.
        buttonObbeDor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://os.shopbuilder.example"));
                startActivity(i);
            }
        });
        imageButtonPemberitahuan = (ImageButton)v.findViewById(R.id.imageButtonPemberitahuan);
        // The listener's parameter shadows the fragment's v, so v.getContext() here is the clicked
        // button's context; the same holds for the chat and info buttons below.
        imageButtonPemberitahuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), PemberitahuanActivity.class));
            }
        });

        imageButtonChat = (ImageButton)v.findViewById(R.id.imageButtonChat);
        imageButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs a logged-in member; otherwise LoginActivity opens with the extra "to"
                // set to 1, the same value the four e-voucher buttons pass.
                if(dataPref.isLoggedIn()) {
                    startActivity(new Intent(v.getContext(), ChatActivity.class));
                } else {
                    Intent i = new Intent(v.getContext(), LoginActivity.class);
                    i.putExtra("to",1);
                    startActivity(i);
                }
            }
        });

        imageButtonInfo = (ImageButton)v.findViewById(R.id.imageButtonInfo);
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), InfoActivity.class));
            }
        });

        layoutFeaturedProduct       = (LinearLayout)v.findViewById(R.id.layoutFeaturedProduct);
        layoutLatestProduct         = (LinearLayout)v.findViewById(R.id.layoutLatestProduct);layoutLatestProduct.setVisibility(View.GONE);
        layoutBestSellerProduct     = (LinearLayout)v.findViewById(R.id.layoutBestSellerProduct);
        layoutAllProducts = (LinearLayout) v.findViewById(R.id.layoutAllProducts);
        // The layout must give this view a shape drawable as its background, since the cast to
        // GradientDrawable throws otherwise; the store color is then applied to that drawable.
        GradientDrawable gradientDrawableAllProducts = (GradientDrawable) layoutAllProducts.getBackground();
        gradientDrawableAllProducts.setColor(Color.parseColor(dataPref.getColor()));
        webViewWelcome              = (WebView)v.findViewById(R.id.webViewWelcome);
        layoutEvoucher              = (LinearLayout)v.findViewById(R.id.layoutEVoucher);
        layoutKategori              = (LinearLayout)v.findViewById(R.id.layoutKategori);
        // The slider and its indicator stay hidden until GetStore reports banner 1 as on.
        sliderLayout = (SliderLayout) v.findViewById(R.id.sliderBanner);
        custom_indicator = (PagerIndicator) v.findViewById(R.id.custom_indicator);
        sliderLayout.setCustomIndicator(custom_indicator);
        sliderLayout.setVisibility(View.GONE);
        custom_indicator.setVisibility(View.GONE);

        // The height is nine sixteenths of the screen width in pixels, using integer division: a
        // 1080-pixel-wide screen gives 1080 * 9 / 16 = 607, so the banner area keeps a 16:9 shape.
        int dpHeight = Math.round((Math.round(getResources().getDisplayMetrics().widthPixels) * 9) / 16);
        sliderLayout.getLayoutParams().height = dpHeight;

        // Eight fixed menu slots arranged in two rows of four; GetMenu fills them by position from
        // the server's menu array.
        layoutMainMenu = (LinearLayout) v.findViewById(R.id.layoutMainMenu);
        layoutMainMenuRow1 = (LinearLayout) v.findViewById(R.id.layoutMainMenuRow1);
        layoutMainMenuRow2 = (LinearLayout) v.findViewById(R.id.layoutMainMenuRow2);
        layoutMainMenuItem1 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem1);
        layoutMainMenuItem2 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem2);
        layoutMainMenuItem3 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem3);
        layoutMainMenuItem4 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem4);
        layoutMainMenuItem5 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem5);
        layoutMainMenuItem6 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem6);
        layoutMainMenuItem7 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem7);
        layoutMainMenuItem8 = (LinearLayout) v.findViewById(R.id.layoutMainMenuItem8);
        imageViewMainMenuItem1 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem1);
        imageViewMainMenuItem2 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem2);
        imageViewMainMenuItem3 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem3);
        imageViewMainMenuItem4 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem4);
        imageViewMainMenuItem5 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem5);
        imageViewMainMenuItem6 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem6);
        imageViewMainMenuItem7 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem7);
        imageViewMainMenuItem8 = (ImageView) v.findViewById(R.id.imageViewMainMenuItem8);
        textViewMainMenuItem1 = (TextView) v.findViewById(R.id.textViewMainMenuItem1);
        textViewMainMenuItem2 = (TextView) v.findViewById(R.id.textViewMainMenuItem2);
        textViewMainMenuItem3 = (TextView) v.findViewById(R.id.textViewMainMenuItem3);
        textViewMainMenuItem4 = (TextView) v.findViewById(R.id.textViewMainMenuItem4);
        textViewMainMenuItem5 = (TextView) v.findViewById(R.id.textViewMainMenuItem5);
        textViewMainMenuItem6 = (TextView) v.findViewById(R.id.textViewMainMenuItem6);
        textViewMainMenuItem7 = (TextView) v.findViewById(R.id.textViewMainMenuItem7);
        textViewMainMenuItem8 = (TextView) v.findViewById(R.id.textViewMainMenuItem8);

        gridViewFeaturedProduct = (GridView) v.findViewById(R.id.gridViewFeaturedProduct);
        gridViewLatestProduct   = (GridView) v.findViewById(R.id.gridViewLatestProduct);
        gridViewBestSellerProduct = (GridView) v.findViewById(R.id.gridViewBestSellerProduct);
        gridViewKategori        = (GridView) v.findViewById(R.id.gridViewKategori);
        // The two expandable grids are switched into the helper's expanded mode, while the
        // horizontal grids get explicit pixel widths later when their data arrives.
        gridViewAllProducts     = (ExpandableHeightGridView) v.findViewById(R.id.gridViewAllProducts);
        gridViewAllProducts.setExpanded(true);
        gridViewKategoriVertical = (ExpandableHeightGridView) v.findViewById(R.id.gridViewKategoriVertical);
        gridViewKategoriVertical.setExpanded(true);
        gridViewKategoriVertical.setVisibility(View.GONE);
        gridViewFeaturedProduct.setHorizontalScrollBarEnabled(false);
        gridViewLatestProduct.setHorizontalScrollBarEnabled(false);
        gridViewBestSellerProduct.setHorizontalScrollBarEnabled(false);
        gridViewKategori.setHorizontalScrollBarEnabled(false);
        layoutLoadingFeaturedProduct = (LinearLayout)v.findViewById(R.id.layoutLoadingFeaturedProduct);
        layoutLoadingLatestProduct = (LinearLayout)v.findViewById(R.id.layoutLoadingLatestProduct);
        layoutLoadingBestSellerProduct = (LinearLayout)v.findViewById(R.id.layoutLoadingBestSellerProduct);
        layoutLoadingAllProducts = (LinearLayout)v.findViewById(R.id.layoutLoadingAllProducts);
        // Only the category loading layout is hidden here; each of the other loading layouts is
        // hidden by its task's onPostExecute.
        layoutLoadingKategori = (LinearLayout)v.findViewById(R.id.layoutLoadingKategori); layoutLoadingKategori.setVisibility(View.GONE);
        buttonPulsa  = (Button) v.findViewById(R.id.buttonPulsa);
        buttonData  = (Button) v.findViewById(R.id.buttonData);
        buttonListrik  = (Button) v.findViewById(R.id.buttonListrik);
        buttonLainnya  = (Button) v.findViewById(R.id.buttonLainnya);
        buttonAllProducts = (Button) v.findViewById(R.id.buttonAllProducts);
        // Opens the full product list as category "0". Request code 101 makes a RESULT_OK return
        // rebuild the options menu. When DataPref's info flag is on the info bar is added straight
        // away, and since createInfoObbeDor always adds a new view, each such click adds another
        // bar.
        buttonAllProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(v.getContext(),KategoriActivity.class);
                i.putExtra("idkategori","0");
                i.putExtra("nama","Semua Produk");
                startActivityForResult(i,101);
                if(dataPref.getInfo()) {
                    loadAds();
                }
            }
        });

        // The four e-voucher buttons differ only in the kategori extra, 1 to 4 in button order.
        // Each needs a logged-in member and otherwise opens LoginActivity with "to" set to 1.
        buttonPulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent i = new Intent(v.getContext(), EVoucherActivity.class);
                    i.putExtra("kategori",1);
                    startActivity(i);
                } else {
                    Intent i = new Intent(v.getContext(), LoginActivity.class);
                    i.putExtra("to",1);
                    startActivity(i);
                }
            }
        });
        buttonData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent i = new Intent(v.getContext(), EVoucherActivity.class);
                    i.putExtra("kategori",2);
                    startActivity(i);
                } else {
                    Intent i = new Intent(v.getContext(), LoginActivity.class);
                    i.putExtra("to",1);
                    startActivity(i);
                }
            }
        });
        buttonListrik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent i = new Intent(v.getContext(), EVoucherActivity.class);
                    i.putExtra("kategori",3);
                    startActivity(i);
                } else {
                    Intent i = new Intent(v.getContext(), LoginActivity.class);
                    i.putExtra("to",1);
                    startActivity(i);
                }
            }
        });
        buttonLainnya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent i = new Intent(v.getContext(), EVoucherActivity.class);
                    i.putExtra("kategori",4);
                    startActivity(i);
                } else {
                    Intent i = new Intent(v.getContext(), LoginActivity.class);
                    i.putExtra("to",1);
                    startActivity(i);
                }
            }
        });

        // All three permissions are asked for in one request whenever any of them is missing. The
        // request goes through the host activity with code PERMISSION_ALL, which is 1.
        boolean hasWriteStoragePermission = (ContextCompat.checkSelfPermission(v.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean hasFineLocationPermission = (ContextCompat.checkSelfPermission(v.getContext(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean hasCameraPermission       = (ContextCompat.checkSelfPermission(v.getContext(),Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA};
        if(!hasWriteStoragePermission || !hasFineLocationPermission || !hasCameraPermission) {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS, PERMISSION_ALL);
        }
        connectionDetector = new ConnectionDetector(v.getContext());
        // Without a connection no load starts and no refresh, search or grid listener is set. The
        // dialog cannot be cancelled, and its only button closes the whole activity.
        if (!connectionDetector.isConnectingToInternet()) {
            AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Tidak ada koneksi internet.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    mActivity.finish();
                }
            });
            alertDialog.show();
        } else {
            // getUsername must run first, because it writes the asset store id into DataPref and
            // every request below reads it there. Under AsyncTask's default serial executor these
            // tasks reach the network one after another in this order, and GetStore's reply later
            // chains the product section loads.
            getUsername();
            new GetStatus().execute(dataPref.getUsername());
            new GetStore().execute(dataPref.getUsername());
            // The member check needs stored credentials, so it runs only for a logged-in user; a
            // failing check logs the user out and restarts at the login screen.
            if(dataPref.isLoggedIn()) {
                new CheckMember().execute();
            }
            new GetMenu().execute();
            new GetKategori().execute(dataPref.getUsername(), String.valueOf(page));

            // Refresh hides the pull spinner at once and relies on the section shimmers to show
            // progress. It replaces every list, drops every adapter so the next replies build
            // fresh ones, and restarts paging at 1. Store settings, banners and section flags are
            // not fetched again, so the flags kept from the last GetStore decide which sections
            // reload.
            swipeRefreshLayoutHome.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayoutHome.setRefreshing(false);

                    // Fresh lists for every section. GetKategori and GetBarang append to whichever
                    // list the field holds, so without this reset a refresh would show each
                    // category and product twice.
                    kategoriItems               = new ArrayList<>();
                    barangItemsPilihan          = new ArrayList<>();
                    barangItemsTerbaru          = new ArrayList<>();
                    barangItemsTerlaris         = new ArrayList<>();
                    barangItems                 = new ArrayList<>();
                    barangAdapterPilihan        = null;
                    barangAdapterTerbaru        = null;
                    barangAdapterTerlaris       = null;
                    barangAdapter               = null;
                    mainKategoriAdapter         = null;
                    // Detaching the adapters empties the grids immediately, before the new replies
                    // arrive.
                    gridViewFeaturedProduct.setAdapter(null);
                    gridViewLatestProduct.setAdapter(null);
                    gridViewBestSellerProduct.setAdapter(null);
                    gridViewKategori.setAdapter(null);
                    gridViewAllProducts.setAdapter(null);
                    // Paging restarts from the first page; pages, noProduct and loadingMore keep
                    // their old values until the new GetBarang reply updates them.
                    page = 1;
                    // When a welcome page was set up, it reloads in place, and its WebViewClient
                    // shows the welcome shimmer again while the page loads.
                    webViewWelcome.reload();
                    if(kategori_pilihan.equals("1") && !kategori_pilihan_idkategori.equals("0")) {
                        new GetProdukPilihan().execute(dataPref.getUsername());
                        layoutFeaturedProduct.setVisibility(View.VISIBLE);
                    } else {
                        layoutFeaturedProduct.setVisibility(View.GONE);
                    }
                    if(kategori_terlaris.equals("1") && !kategori_terlaris_idkategori.equals("0")) {
                        new GetProdukTerlaris().execute(dataPref.getUsername());
                        layoutBestSellerProduct.setVisibility(View.VISIBLE);
                    } else {
                        layoutBestSellerProduct.setVisibility(View.GONE);
                    }
                    if(kategori_terbaru.equals("1")) {
                        layoutProducts.setVisibility(View.VISIBLE);
                        new GetBarang().execute(dataPref.getUsername(),String.valueOf(page));
                    } else {
                        layoutProducts.setVisibility(View.GONE);
                    }
                    if(dataPref.isLoggedIn()) {
                        new CheckMember().execute();
                    }
                    // Starting new tasks replaces the last-started task fields, so any reply from
                    // a task started before the refresh is dropped instead of being appended to
                    // the new lists.
                    new GetKategori().execute(dataPref.getUsername(), String.valueOf(page));
                    new GetMenu().execute();
                }
            });

            // The title shows the stored store title immediately; GetStore overwrites it with the
            // server's title when its reply arrives.
            textViewSearch = (TextView)v.findViewById(R.id.textViewSearch);
            textViewSearch.setText(dataPref.getJudulToko());
            textViewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(v.getContext(), CariActivity.class);
                    startActivityForResult(i, 101);
                }
            });

            // Position i indexes barangItemsPilihan, the list behind this grid's adapter. Every
            // product field is passed as an extra so BarangActivity can show the product from the
            // intent alone, and code 101 lets a RESULT_OK return rebuild the options menu. The
            // info bar is added again when the info flag is on.
            gridViewFeaturedProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(v.getContext(), BarangActivity.class);
                    intent.putExtra("idbarang", barangItemsPilihan.get(i).getIdbarang());
                    intent.putExtra("nama", barangItemsPilihan.get(i).getNama());
                    intent.putExtra("harga", barangItemsPilihan.get(i).getHarga());
                    intent.putExtra("jumlah", barangItemsPilihan.get(i).getJumlah());
                    intent.putExtra("berat", barangItemsPilihan.get(i).getBerat());
                    intent.putExtra("deskripsi", barangItemsPilihan.get(i).getDeskripsi());
                    intent.putExtra("gambar", barangItemsPilihan.get(i).getGambar());
                    intent.putExtra("gambar2", barangItemsPilihan.get(i).getGambar2());
                    intent.putExtra("gambar3", barangItemsPilihan.get(i).getGambar3());
                    intent.putExtra("gambar4", barangItemsPilihan.get(i).getGambar4());
                    intent.putExtra("gambar5", barangItemsPilihan.get(i).getGambar5());
                    intent.putExtra("harga_lama", barangItemsPilihan.get(i).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItemsPilihan.get(i).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItemsPilihan.get(i).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItemsPilihan.get(i).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItemsPilihan.get(i).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItemsPilihan.get(i).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItemsPilihan.get(i).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItemsPilihan.get(i).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItemsPilihan.get(i).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItemsPilihan.get(i).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItemsPilihan.get(i).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItemsPilihan.get(i).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItemsPilihan.get(i).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItemsPilihan.get(i).getLink_shopee());
                    intent.putExtra("url", barangItemsPilihan.get(i).getUrl());
                    intent.putExtra("variasi1_nama", barangItemsPilihan.get(i).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItemsPilihan.get(i).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItemsPilihan.get(i).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItemsPilihan.get(i).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItemsPilihan.get(i).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItemsPilihan.get(i).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItemsPilihan.get(i).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItemsPilihan.get(i).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItemsPilihan.get(i).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItemsPilihan.get(i).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItemsPilihan.get(i).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItemsPilihan.get(i).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItemsPilihan.get(i).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItemsPilihan.get(i).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItemsPilihan.get(i).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItemsPilihan.get(i).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItemsPilihan.get(i).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItemsPilihan.get(i).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItemsPilihan.get(i).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItemsPilihan.get(i).getVariasi10_jumlah());
                    intent.putExtra("diskon", barangItemsPilihan.get(i).getDiskon());
                    startActivityForResult(intent, 101);
                    if(dataPref.getInfo()) {
                        loadAds();
                    }
                }
            });
            // Same hand-off as the featured grid, reading the product at position i from the
            // best-seller list.
            gridViewBestSellerProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(v.getContext(), BarangActivity.class);
                    intent.putExtra("idbarang", barangItemsTerlaris.get(i).getIdbarang());
                    intent.putExtra("nama", barangItemsTerlaris.get(i).getNama());
                    intent.putExtra("harga", barangItemsTerlaris.get(i).getHarga());
                    intent.putExtra("jumlah", barangItemsTerlaris.get(i).getJumlah());
                    intent.putExtra("berat", barangItemsTerlaris.get(i).getBerat());
                    intent.putExtra("deskripsi", barangItemsTerlaris.get(i).getDeskripsi());
                    intent.putExtra("gambar", barangItemsTerlaris.get(i).getGambar());
                    intent.putExtra("gambar2", barangItemsTerlaris.get(i).getGambar2());
                    intent.putExtra("gambar3", barangItemsTerlaris.get(i).getGambar3());
                    intent.putExtra("gambar4", barangItemsTerlaris.get(i).getGambar4());
                    intent.putExtra("gambar5", barangItemsTerlaris.get(i).getGambar5());
                    intent.putExtra("harga_lama", barangItemsTerlaris.get(i).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItemsTerlaris.get(i).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItemsTerlaris.get(i).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItemsTerlaris.get(i).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItemsTerlaris.get(i).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItemsTerlaris.get(i).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItemsTerlaris.get(i).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItemsTerlaris.get(i).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItemsTerlaris.get(i).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItemsTerlaris.get(i).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItemsTerlaris.get(i).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItemsTerlaris.get(i).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItemsTerlaris.get(i).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItemsTerlaris.get(i).getLink_shopee());
                    intent.putExtra("url", barangItemsTerlaris.get(i).getUrl());
                    intent.putExtra("variasi1_nama", barangItemsTerlaris.get(i).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItemsTerlaris.get(i).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItemsTerlaris.get(i).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItemsTerlaris.get(i).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItemsTerlaris.get(i).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItemsTerlaris.get(i).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItemsTerlaris.get(i).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItemsTerlaris.get(i).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItemsTerlaris.get(i).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItemsTerlaris.get(i).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItemsTerlaris.get(i).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItemsTerlaris.get(i).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItemsTerlaris.get(i).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItemsTerlaris.get(i).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItemsTerlaris.get(i).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItemsTerlaris.get(i).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItemsTerlaris.get(i).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItemsTerlaris.get(i).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItemsTerlaris.get(i).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItemsTerlaris.get(i).getVariasi10_jumlah());
                    intent.putExtra("diskon", barangItemsTerlaris.get(i).getDiskon());
                    startActivityForResult(intent, 101);
                    if(dataPref.getInfo()) {
                        loadAds();
                    }
                }
            });
            // Same hand-off as the featured grid, reading the product at position i from the
            // latest-products list.
            gridViewLatestProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(v.getContext(), BarangActivity.class);
                    intent.putExtra("idbarang", barangItemsTerbaru.get(i).getIdbarang());
                    intent.putExtra("nama", barangItemsTerbaru.get(i).getNama());
                    intent.putExtra("harga", barangItemsTerbaru.get(i).getHarga());
                    intent.putExtra("jumlah", barangItemsTerbaru.get(i).getJumlah());
                    intent.putExtra("berat", barangItemsTerbaru.get(i).getBerat());
                    intent.putExtra("deskripsi", barangItemsTerbaru.get(i).getDeskripsi());
                    intent.putExtra("gambar", barangItemsTerbaru.get(i).getGambar());
                    intent.putExtra("gambar2", barangItemsTerbaru.get(i).getGambar2());
                    intent.putExtra("gambar3", barangItemsTerbaru.get(i).getGambar3());
                    intent.putExtra("gambar4", barangItemsTerbaru.get(i).getGambar4());
                    intent.putExtra("gambar5", barangItemsTerbaru.get(i).getGambar5());
                    intent.putExtra("harga_lama", barangItemsTerbaru.get(i).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItemsTerbaru.get(i).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItemsTerbaru.get(i).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItemsTerbaru.get(i).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItemsTerbaru.get(i).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItemsTerbaru.get(i).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItemsTerbaru.get(i).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItemsTerbaru.get(i).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItemsTerbaru.get(i).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItemsTerbaru.get(i).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItemsTerbaru.get(i).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItemsTerbaru.get(i).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItemsTerbaru.get(i).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItemsTerbaru.get(i).getLink_shopee());
                    intent.putExtra("url", barangItemsTerbaru.get(i).getUrl());
                    intent.putExtra("variasi1_nama", barangItemsTerbaru.get(i).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItemsTerbaru.get(i).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItemsTerbaru.get(i).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItemsTerbaru.get(i).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItemsTerbaru.get(i).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItemsTerbaru.get(i).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItemsTerbaru.get(i).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItemsTerbaru.get(i).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItemsTerbaru.get(i).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItemsTerbaru.get(i).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItemsTerbaru.get(i).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItemsTerbaru.get(i).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItemsTerbaru.get(i).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItemsTerbaru.get(i).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItemsTerbaru.get(i).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItemsTerbaru.get(i).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItemsTerbaru.get(i).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItemsTerbaru.get(i).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItemsTerbaru.get(i).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItemsTerbaru.get(i).getVariasi10_jumlah());
                    intent.putExtra("diskon", barangItemsTerbaru.get(i).getDiskon());
                    startActivityForResult(intent, 101);
                    if(dataPref.getInfo()) {
                        loadAds();
                    }
                }
            });
            // barangItems accumulates every loaded page in order, so the grid position maps
            // straight to the list index even after several pages have been appended.
            gridViewAllProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(v.getContext(), BarangActivity.class);
                    intent.putExtra("idbarang", barangItems.get(i).getIdbarang());
                    intent.putExtra("nama", barangItems.get(i).getNama());
                    intent.putExtra("harga", barangItems.get(i).getHarga());
                    intent.putExtra("jumlah", barangItems.get(i).getJumlah());
                    intent.putExtra("berat", barangItems.get(i).getBerat());
                    intent.putExtra("deskripsi", barangItems.get(i).getDeskripsi());
                    intent.putExtra("gambar", barangItems.get(i).getGambar());
                    intent.putExtra("gambar2", barangItems.get(i).getGambar2());
                    intent.putExtra("gambar3", barangItems.get(i).getGambar3());
                    intent.putExtra("gambar4", barangItems.get(i).getGambar4());
                    intent.putExtra("gambar5", barangItems.get(i).getGambar5());
                    intent.putExtra("harga_lama", barangItems.get(i).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItems.get(i).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItems.get(i).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItems.get(i).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItems.get(i).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItems.get(i).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItems.get(i).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItems.get(i).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItems.get(i).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItems.get(i).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItems.get(i).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItems.get(i).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItems.get(i).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItems.get(i).getLink_shopee());
                    intent.putExtra("url", barangItems.get(i).getUrl());
                    intent.putExtra("variasi1_nama", barangItems.get(i).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItems.get(i).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItems.get(i).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItems.get(i).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItems.get(i).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItems.get(i).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItems.get(i).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItems.get(i).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItems.get(i).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItems.get(i).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItems.get(i).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItems.get(i).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItems.get(i).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItems.get(i).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItems.get(i).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItems.get(i).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItems.get(i).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItems.get(i).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItems.get(i).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItems.get(i).getVariasi10_jumlah());
                    intent.putExtra("diskon", barangItems.get(i).getDiskon());
                    startActivityForResult(intent, 101);
                    if(dataPref.getInfo()) {
                        loadAds();
                    }
                }
            });

        }

        // Handles a deep link in the host activity's launch intent. For a host that matches one of
        // the store's own domains, the first path segment is split on dashes and its second piece
        // is opened as a product id. A segment such as "p-42-shirt" gives ["p", "42", "shirt"] and
        // so id 42; any first segment that contains a dash is read this way.
        Uri data = mActivity.getIntent().getData();
        if(data != null && !data.getPathSegments().isEmpty()) {
            String host = data.getHost();
            String pages = data.getPathSegments().get(0);

            // username is only set when the connection check passed, and the website comparisons
            // use whatever DataPref holds from the last GetStore.
            if(host.equals(username + ".storesite.example") || host.equals(username + ".shoplink.example") || host.equals(dataPref.getWebsite())
                    || host.equals("www." + dataPref.getWebsite())) {
                String[] page = pages.split("-");
                // A segment without a dash splits into a one-element array, so the id is empty and
                // nothing opens.
                String idbarang = page.length > 1 ? page[1] : "";
                if (!idbarang.equals("")) {
                    Intent i = new Intent(v.getContext(), BarangActivity.class);
                    i.putExtra("idbarang", idbarang);
                    startActivity(i);
                }
            }
        }

        return v;
    }

    /**
     * Reads the bundled asset "un" whole into memory and uses it as the store id, in both the
     * username field and DataPref, decoded with the platform default charset. The bytes are used
     * as they are, so any trailing newline in the asset becomes part of the id. On IOException
     * both keep their previous values.
     */
    public void getUsername() {
        InputStream is;
        try{
            is =mActivity.getAssets().open("un");
            // available() is taken as the full asset length, and a single read fills the buffer.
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
     * Reads the asset "co" the same way and stores it as the theme color string that later code
     * passes to Color.parseColor.
     */
    public void getColor() {
        InputStream is;
        try{
            is =mActivity.getAssets().open("co");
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
     * Returns true for every item, so the item counts as handled even when its id matches neither
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                if(cart.getCartJson() != null && !cart.getCartJson().equals("{}")) {
                    Intent i = new Intent(v.getContext(), KeranjangActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(v.getContext(), "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                }
                break;
            // The info action opens InfoActivity, the same screen as the header info button.
            case R.id.action_info:
                Intent i = new Intent(v.getContext(), InfoActivity.class);
                startActivity(i);
                break;
        }

        return true;
    }

    /**
     * The only entry point for the info bar; each call builds one more bar and adds it at the
     * bottom of layoutBackground.
     */
    public void loadAds() {
        createInfoObbeDor();
    }

    private int mod(int x, int y) {
        int z = x / y;
        return x - z * y + z;
    }

    /**
     * Only the first grant result is checked. A granted result does nothing, while a denied or
     * empty result shows a reminder toast. Codes other than the two constants reach only the super
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case REQUEST_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                } else {
                    Toast.makeText(v.getContext(),"Mohon izinkan aplikasi untuk mengakses lokasi.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                } else {
                    Toast.makeText(v.getContext(),"Mohon izinkan aplikasi untuk mengakses penyimpanan data.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Request code 101 with RESULT_OK comes back from the product, category and search screens and
     * only rebuilds the options menu. Every other result is treated as a possible WebView
     * file-chooser reply and handled by API level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mActivity.invalidateOptionsMenu();
        } else {
            // From Lollipop on, a camera shot returns no data intent, so the photo path saved by
            // onShowFileChooser is used; a picked file comes back as the intent's data string; a
            // cancel leaves results null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                if (requestCode == INPUT_FILE_REQUEST_CODE && null != mFilePathCallback) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            if (mCameraPhotoPath != null) {
                                results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    // The callback is answered whatever the outcome and then cleared, so the page
                    // stops waiting and the next chooser can register.
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // On the older WebView path, a successful reply takes the URI from the intent, or
                // from mCapturedImageURI when the camera returned no intent, while a cancel sends
                // null.
                if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {
                    if (requestCode != FILECHOOSER_RESULTCODE || null == mUploadMessage) {
                        return;
                    }
                    Uri result = null;
                    try {
                        if (resultCode != Activity.RESULT_OK) {
                            result = null;
                        } else {
                            // retrieve from the private variable if the intent is null
                            result = data == null ? mCapturedImageURI : data.getData();
                        }
                    } catch (Exception e) {
                    }

                    // Answering and clearing the callback frees the WebView to open another
                    // chooser.
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Runs on every return to this screen, including the first show, so shipping data and the chat
     * and notification icons stay current. The icons follow flags in NotificationPref that are set
     * outside this class.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(dataPref.isLoggedIn()) {
            new GetData().execute();
        }
        boolean unreadNotif = notificationPref.getPrefNotification();
        if(notificationPref.getPrefChat()) {
            imageButtonChat.setImageResource(R.drawable.ic_chat_on);
        } else {
            imageButtonChat.setImageResource(R.drawable.ic_chat_off);
        }
        if(unreadNotif) {
            imageButtonPemberitahuan.setImageResource(R.drawable.ic_notification_on);
        } else {
            imageButtonPemberitahuan.setImageResource(R.drawable.ic_notification_off);
        }
    }

    /**
     * Loads the member's stored shipping address using the member's email and code, and copies it
     * into PengirimanPref. A null reply or a JSON error changes nothing.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String>params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email",dataPref.getMemberEmail());
                params.put("kode",dataPref.getMemberKode());

                // JSONParser performs the POST; a null return, like any exception, becomes a null
                // result that onPostExecute ignores.
                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/member_get_data",
                        "POST",params);
                if(json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Only success 1 writes anything. All seven strings are read before any is stored, so a
         * reply missing one of those keys writes nothing.
         */
        protected void onPostExecute(JSONObject json) {
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    // The message is read only for its side effect: getString throws JSONException
                    // when the key is missing, so a reply without it updates nothing.
                    json.getString("message");

                    if(success == 1 ) {
                        String pengiriman_nama          = json.getString("pengiriman_nama");
                        String pengiriman_alamat        = json.getString("pengiriman_alamat");
                        String pengiriman_telepon       = json.getString("pengiriman_telepon");
                        String pengiriman_kodepos       = json.getString("pengiriman_kodepos");
                        String pengiriman_province      = json.getString("pengiriman_province");
                        String pengiriman_city          = json.getString("pengiriman_city");
                        String pengiriman_subdistrict   = json.getString("pengiriman_subdistrict");
                        pengirimanPref.setNama(pengiriman_nama);
                        pengirimanPref.setAlamat(pengiriman_alamat);
                        pengirimanPref.setTelepon(pengiriman_telepon);
                        pengirimanPref.setKodepos(pengiriman_kodepos);
                        // Province, city and subdistrict ids arrive as strings and are stored as
                        // ints, so the server must send plain integer strings for
                        // Integer.parseInt.
                        pengirimanPref.setProvinsi(Integer.parseInt(pengiriman_province));
                        pengirimanPref.setKota(Integer.parseInt(pengiriman_city));
                        pengirimanPref.setKecamatan(Integer.parseInt(pengiriman_subdistrict));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the stored member session with email, token and the app's version code. On success
     * it refreshes the balance and voucher buttons; on failure it shows the server message, wipes
     * the member data and restarts at the login screen. A null reply leaves everything unchanged.
     */
    class CheckMember extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {}

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String>params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email",dataPref.getMemberEmail());
                params.put("token",dataPref.getMemberToken());
                params.put("versi",String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/member_check",
                        "POST",params);
                if(json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Only success 1 keeps the session; any other value logs the member out.
         */
        protected void onPostExecute(JSONObject json) {
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if(success == 1 ) {
                        // Reading profile_picture makes it a required key: without it getString
                        // throws and the buttons keep their old values.
                        json.getString("profile_picture");
                        String saldo = json.getString("saldo");
                        String voucher = json.getString("voucher");
                        member_saldo = saldo;
                        Rupiah rupiah = new Rupiah();
                        // The button shows the balance formatted by the Rupiah helper, while
                        // member_saldo keeps the raw string for TopUpActivity.
                        buttonSaldo.setText(rupiah.toRupiah(saldo));
                        buttonVoucher.setText(voucher);
                    } else {
                        Toast.makeText(v.getContext(),message,Toast.LENGTH_LONG).show();
                        // The member is cleared before LoginActivity starts, so later isLoggedIn
                        // checks fail even if the login screen is left without logging in.
                        dataPref.setMember(null,null,null,null,false);
                        Intent i = new Intent(v.getContext(),LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task,
                        // this screen included, so the back key cannot return to the logged-out
                        // home.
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
     * Fetches the configurable main menu and lays up to eight entries into the fixed slots.
     * onPreExecute hides both rows and makes each slot INVISIBLE rather than GONE, so a row that
     * shows only some slots keeps the others' space and its columns stay aligned.
     */
    class GetMenu extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Unlike the section shimmers, the menu shimmer is shown on every run, the first
            // included.
            shimmerFrameLayoutMenu.setVisibility(View.VISIBLE);
            layoutMainMenu.setVisibility(View.GONE);
            layoutMainMenuRow1.setVisibility(View.GONE);
            layoutMainMenuRow2.setVisibility(View.GONE);
            layoutMainMenuItem1.setVisibility(View.INVISIBLE);
            layoutMainMenuItem2.setVisibility(View.INVISIBLE);
            layoutMainMenuItem3.setVisibility(View.INVISIBLE);
            layoutMainMenuItem4.setVisibility(View.INVISIBLE);
            layoutMainMenuItem5.setVisibility(View.INVISIBLE);
            layoutMainMenuItem6.setVisibility(View.INVISIBLE);
            layoutMainMenuItem7.setVisibility(View.INVISIBLE);
            layoutMainMenuItem8.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String>params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_menu",
                        "POST",params);

                if(json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The shimmer is hidden whatever the outcome; with no reply the menu stays hidden and no
         * message is shown.
         */
        protected void onPostExecute(JSONObject json) {
            shimmerFrameLayoutMenu.setVisibility(View.GONE);
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    json.getString("message");

                    if(success == 1) {
                        // The entry index picks the slot: entries 0 to 3 fill row one and 4 to 7
                        // fill row two. With five entries row one shows all four slots and row two
                        // shows only its first, the other three staying INVISIBLE. The switch has
                        // no default, so an entry at index 8 or later keeps the slot-1
                        // preselection and rewrites slot 1's icon, text and target.
                        JSONArray menu = json.getJSONArray("menu");
                        for(int i = 0; i < menu.length(); i++) {
                            JSONObject menu_item = menu.getJSONObject(i);
                            String menu_nama    = menu_item.getString("menu_nama");
                            String menu_icon    = menu_item.getString("menu_icon");
                            String menu_link    = menu_item.getString("menu_link");
                            // The menu shows as soon as one entry exists; a zero-length array
                            // leaves it hidden.
                            layoutMainMenu.setVisibility(View.VISIBLE);

                            ImageView selectedImageViewMenu;
                            TextView selectedTextView;
                            LinearLayout selectedLayoutMainMenu;

                            selectedImageViewMenu   = imageViewMainMenuItem1;
                            selectedTextView        = textViewMainMenuItem1;
                            selectedLayoutMainMenu  = layoutMainMenuItem1;
                            switch (i) {
                                case 0:
                                    selectedImageViewMenu   = imageViewMainMenuItem1;
                                    selectedTextView        = textViewMainMenuItem1;
                                    selectedLayoutMainMenu  = layoutMainMenuItem1;
                                    layoutMainMenuItem1.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow1.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    selectedImageViewMenu   = imageViewMainMenuItem2;
                                    selectedTextView        = textViewMainMenuItem2;
                                    selectedLayoutMainMenu  = layoutMainMenuItem2;
                                    layoutMainMenuItem2.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow1.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    selectedImageViewMenu   = imageViewMainMenuItem3;
                                    selectedTextView        = textViewMainMenuItem3;
                                    selectedLayoutMainMenu  = layoutMainMenuItem3;
                                    layoutMainMenuItem3.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow1.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    selectedImageViewMenu   = imageViewMainMenuItem4;
                                    selectedTextView        = textViewMainMenuItem4;
                                    selectedLayoutMainMenu  = layoutMainMenuItem4;
                                    layoutMainMenuItem4.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow1.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    selectedImageViewMenu   = imageViewMainMenuItem5;
                                    selectedTextView        = textViewMainMenuItem5;
                                    selectedLayoutMainMenu  = layoutMainMenuItem5;
                                    layoutMainMenuItem5.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow2.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    selectedImageViewMenu   = imageViewMainMenuItem6;
                                    selectedTextView        = textViewMainMenuItem6;
                                    selectedLayoutMainMenu  = layoutMainMenuItem6;
                                    layoutMainMenuItem6.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow2.setVisibility(View.VISIBLE);
                                    break;
                                case 6:
                                    selectedImageViewMenu   = imageViewMainMenuItem7;
                                    selectedTextView        = textViewMainMenuItem7;
                                    selectedLayoutMainMenu  = layoutMainMenuItem7;
                                    layoutMainMenuItem7.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow2.setVisibility(View.VISIBLE);
                                    break;
                                case 7:
                                    selectedImageViewMenu   = imageViewMainMenuItem8;
                                    selectedTextView        = textViewMainMenuItem8;
                                    selectedLayoutMainMenu  = layoutMainMenuItem8;
                                    layoutMainMenuItem8.setVisibility(View.VISIBLE);
                                    layoutMainMenuRow2.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // Picasso loads the icon asynchronously with a blank placeholder, so
                            // slots appear before their icons.
                            Picasso.with(v.getContext()).load(menu_icon).placeholder(R.drawable.blank).into(selectedImageViewMenu);
                            selectedTextView.setText(menu_nama);
                            // menu_link is a per-iteration local, so each slot's listener captures
                            // its own link and hands it to openMainMenu.
                            selectedLayoutMainMenu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openMainMenu(menu_link);
                                }
                            });
                        }
                    } else {
                        showToast.Toast("Gagal memuat menu");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Routes a menu link. Six plain keywords open their screens directly. An http or https link on
     * one of the store's own hosts is routed by its path; an app-link redirect is unwrapped and
     * opened outside the app; other web links open in WebViewActivity; any other scheme goes to
     * ACTION_VIEW. Unlike setAction it knows the keywords but has no /scan route.
     */
    public void openMainMenu(String url) {
        String website = dataPref.getWebsite();

        // The keywords are mutually exclusive, so at most one of the inner checks starts an
        // activity.
        if(url.equals("akun") || url.equals("tentang") || url.equals("pembayaran") || url.equals("pengiriman") || url.equals("hubungi") || url.equals("testimoni")) {
            if(url.equals("akun")) {
                startActivity(new Intent(v.getContext(),AccountActivity.class));
            }
            if(url.equals("tentang")) {
                startActivity(new Intent(v.getContext(),TentangActivity.class));
            }
            if(url.equals("pembayaran")) {
                startActivity(new Intent(v.getContext(),PembayaranActivity.class));
            }
            if(url.equals("pengiriman")) {
                startActivity(new Intent(v.getContext(),CekOngkirActivity.class));
            }
            if(url.equals("hubungi")) {
                startActivity(new Intent(v.getContext(),HubungiActivity.class));
            }
            if(url.equals("testimoni")) {
                startActivity(new Intent(v.getContext(),TestimoniActivity.class));
            }
        } else if(url.startsWith("http://") || url.startsWith("https://")) {
            if(url.startsWith("http://" + username + ".storesite.example") || url.startsWith("http://" + username + ".shoplink.example") || (url.startsWith("http://" + website) && website.length() > 5) ||
                    url.startsWith("https://" + username + ".storesite.example") || url.startsWith("https://" + username + ".shoplink.example") || (url.startsWith("https://" + website) && website.length() > 5)) {
                // full_address is the base to strip. It starts as the http store subdomain and
                // each later matching check overwrites it, so the last match wins.
                String full_address = "http://"+username+".storesite.example";
                if(url.startsWith("http://" + website) && website.length() > 5) { full_address = "http://" + website; }
                if(url.startsWith("https://" + website) && website.length() > 5) { full_address = "https://" + website; }
                if(url.startsWith("https://"+username+".storesite.example")) { full_address = "https://"+username+".storesite.example"; }
                if(url.startsWith("http://"+username+".shoplink.example")) { full_address = "http://"+username+".shoplink.example"; }
                if(url.startsWith("https://"+username+".shoplink.example")) { full_address = "https://"+username+".shoplink.example"; }

                // replaceAll removes the base, leaving the path, and type is its second and third
                // characters: for a store-host link whose path is /p-42-shirt, pages is
                // "/p-42-shirt" and type is "p-". replaceAll reads full_address as a regular
                // expression, so each dot in it matches any character.
                String pages = url.replaceAll(full_address,"");
                String type = pages.length() >= 3 ? pages.substring(1,3) : "";
                // p- opens a product: splitting "/p-42-shirt" on dashes gives ["/p", "42",
                // "shirt"], so the id is 42; an empty second piece opens nothing.
                if(type.equals("p-")) {
                    String[] page = pages.split("-");
                    String idbarang = page.length > 1 ? page[1] : "";
                    if (!idbarang.equals("")) {
                        Intent i = new Intent(v.getContext(), BarangActivity.class);
                        i.putExtra("idbarang", idbarang);
                        startActivity(i);
                    }
                } else if(type.equals("k-")) {
                    // k- opens a category in the same way, always titled Produk because the link
                    // carries no category name.
                    String[] page = pages.split("-");
                    String idkategori = page.length > 1 ? page[1] : "";
                    String nama_kategori = "Produk";
                    if (!idkategori.equals("")) {
                        Intent i = new Intent(v.getContext(), KategoriActivity.class);
                        i.putExtra("idkategori", idkategori);
                        i.putExtra("nama", nama_kategori);
                        startActivity(i);
                    }
                } else if(type.equals("in")) {
                    // in needs digits after the first dash: a path "/in-3" opens promotion banner
                    // 3, while a non-numeric or missing piece opens nothing.
                    String[] page = pages.split("-");
                    String judul = page.length > 1 ? page[1] : "";
                    if (judul.matches("\\d+")) {
                        Intent i = new Intent(v.getContext(),PromoActivity.class);
                        i.putExtra("bannerId",Integer.valueOf(judul));
                        startActivity(i);
                    }
                } else if(type.equals("ca")) {
                    // ca takes the text after ?q=, turns + into spaces before decoding so an
                    // encoded %2B still ends up as +, and opens a search with it; "?q=red+shoes"
                    // searches for "red shoes".
                    String[] page = pages.split("\\?q=");
                    String idcari = page.length > 1 ? page[1] : "";
                    if (!idcari.equals("")) {
                        Intent i = new Intent(v.getContext(), CariActivity.class);
                        i.putExtra("q",Uri.decode(idcari.replace("+", " ")));
                        i.putExtra("data",true);
                        startActivity(i);
                    }
                } else if(type.equals("ak")) {
                    // ak matches any path starting with those two letters and opens the account
                    // screen.
                    Intent i = new Intent(v.getContext(), AccountActivity.class);
                    startActivity(i);
                } else if(pages.equals("/tentang")) {
                    // These fixed pages need an exact path; with a trailing slash or a query
                    // string they fall through to the in-app browser.
                    Intent i = new Intent(v.getContext(), TentangActivity.class);
                    startActivity(i);
                } else if(pages.equals("/pembayaran")) {
                    Intent i = new Intent(v.getContext(), PembayaranActivity.class);
                    startActivity(i);
                } else if(pages.equals("/pengiriman")) {
                    Intent i = new Intent(v.getContext(), CekOngkirActivity.class);
                    startActivity(i);
                } else if(pages.equals("/testimoni")) {
                    Intent i = new Intent(v.getContext(), TestimoniActivity.class);
                    startActivity(i);
                } else if(pages.equals("/hubungi")) {
                    Intent i = new Intent(v.getContext(), HubungiActivity.class);
                    startActivity(i);
                } else {
                    // Any other page on the store's own hosts opens in the in-app WebView with the
                    // original URL.
                    Intent i = new Intent(v.getContext(), WebViewActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            } else if(url.startsWith("http://applinker.example/go") || url.startsWith("https://applinker.example/go") || url.startsWith("http://www.applinker.example/go") || url.startsWith("https://www.applinker.example/go")) {
                // For an app-link redirect, the ?to= prefix is stripped in each host and scheme
                // spelling, the rest is URL-decoded and shown by an external handler. If no app
                // handles it, the exception is only logged and the tap does nothing.
                url = url
                        .replace("http://www.applinker.example/go?to=","")
                        .replace("https://www.applinker.example/go?to=","")
                        .replace("http://applinker.example/go?to=","")
                        .replace("https://applinker.example/go?to=","");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Uri.decode(url)));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Links to other sites still stay inside the app's WebViewActivity.
                Intent i = new Intent(v.getContext(), WebViewActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        } else {
            // Non-web schemes go to the system; ActivityNotFoundException is caught, so an
            // unhandled scheme is only logged.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the store's categories into the horizontal category grid. It appends to kategoriItems,
     * which a refresh first replaces with an empty list, and sizes the grid to one column per
     * category.
     */
    class GetKategori extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Registered as the latest category task before any result can arrive; a reply whose
            // task is no longer the latest is ignored.
            getKategori = this;
            if(!firstLoadKategori) {
                shimmerFrameLayoutKategori.setVisibility(View.VISIBLE);
            }
            firstLoadKategori = false;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String>params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_categories",
                        "POST",params);
                if(json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject json) {
            // A superseded task returns before touching the shimmer, which the newer task
            // controls.
            if(getKategori != this) return;
            shimmerFrameLayoutKategori.setVisibility(View.GONE);
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    json.getString("message");

                    if(success == 1 ) {
                        KategoriItem tempKategori = new KategoriItem();
                        JSONArray kategori = json.getJSONArray("kategori");

                        for (int i = 0; i < kategori.length(); i++) {
                            JSONObject c = kategori.getJSONObject(i);
                            tempKategori = new KategoriItem();
                            tempKategori.setIdkategori(c.getString("idkategori"));
                            tempKategori.setNama(c.getString("nama"));
                            tempKategori.setGambar(c.getString("gambar"));
                            kategoriItems.add(tempKategori);
                        }

                        // Visibility is decided twice: an empty list hides the section, then
                        // menu_kategori 0 hides it regardless and any other value shows it even
                        // when the list is empty. GetStore also sets this section's visibility
                        // from its own menu_kategori, and whichever reply is handled last wins.
                        if(kategori.length() < 1) {
                            layoutKategori.setVisibility(View.GONE);
                        } else {
                            layoutKategori.setVisibility(View.VISIBLE);
                        }

                        int layout_width;
                        int jumlah_kategori;
                        int menu_kategori = json.getInt("menu_kategori");
                        // menu_kategori_list is read only so that a reply missing the key fails
                        // here.
                        json.getInt("menu_kategori_list");
                        kategoriAdapter = new KategoriAdapter(mActivity, kategoriItems);
                        if(menu_kategori == 0) {
                            layoutKategori.setVisibility(View.GONE);
                        } else {
                            layoutKategori.setVisibility(View.VISIBLE);
                            jumlah_kategori = kategori.length();
                            // One column per category and a width of count times
                            // CATEGORY_LAYOUT_WIDTH: six categories at 120 px give a single
                            // 720-pixel row.
                            gridViewKategori.setNumColumns(jumlah_kategori);
                            layout_width = jumlah_kategori * CATEGORY_LAYOUT_WIDTH;
                            gridViewKategori.getLayoutParams().width = layout_width;
                            mainKategoriAdapter = new MainKategoriAdapter(mActivity, kategoriItems);
                            gridViewKategori.setAdapter(mainKategoriAdapter);
                            // Position i indexes kategoriItems, the list this adapter was built
                            // from; code 101 again lets a RESULT_OK return rebuild the options
                            // menu.
                            gridViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(v.getContext(), KategoriActivity.class);
                                    intent.putExtra("idkategori",kategoriItems.get(i).getIdkategori());
                                    intent.putExtra("nama",kategoriItems.get(i).getNama());
                                    startActivityForResult(intent,101);
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply only a generic error toast appears, and the section keeps its
                // previous state.
                showToast.ToastError();
            }
        }
    }

    /**
     * Loads the store's settings and drives the rest of the home screen: it stores the settings in
     * DataPref, sets header and section visibility, may show the popup, sets up the welcome
     * WebView and the banners, and chains the product section loads. A missing reply, or a success
     * value other than 1, shows a message and finishes the activity, so the home screen cannot run
     * without store settings.
     */
    class GetStore extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        @Override
        protected void onPreExecute() {}

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String>params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_store",
                        "POST",params);
                if(json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject json) {
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if(success == 1 ) {
                        // The full-screen shimmer is hidden only on success; the other outcomes
                        // finish the activity instead.
                        shimmerFrameLayoutHome.setVisibility(View.GONE);
                        dataPref.setNamaToko(json.getString("namatoko"));
                        dataPref.setJudulToko(json.getString("judultoko"));
                        dataPref.setTentang(json.getString("tentang"));
                        dataPref.setSms(json.getString("sms"));
                        dataPref.setBbm(json.getString("bbm"));
                        dataPref.setWa(json.getString("wa"));
                        dataPref.setLine(json.getString("line"));
                        dataPref.setPembayaran(json.getString("pembayaran"));
                        dataPref.setBanner(json.getInt("banner"));
                        dataPref.setBannerDesc(json.getString("banner_description"));
                        // pembayaran_kode and dropship arrive as strings and must parse as
                        // integers.
                        dataPref.setKodePembayaran(Integer.parseInt(json.getString("pembayaran_kode")));
                        dataPref.setDropship(Integer.parseInt(json.getString("dropship")));
                        dataPref.setLokasiLat(json.getString("lokasi_lat"));
                        dataPref.setLokasiLon(json.getString("lokasi_lon"));
                        dataPref.setPengiriman(json.getInt("pengiriman"));
                        dataPref.setDelivery(json.getInt("delivery"));
                        dataPref.setSaldo(json.getInt("saldo"));
                        dataPref.setJenis(json.getInt("jenis"));
                        dataPref.setWebsite(json.getString("website"));
                        dataPref.setMenuTestimoni(json.getInt("testimoni"));
                        textViewSearch.setText(dataPref.getJudulToko());
                        // The balance and voucher bar appears only when the store enables the
                        // balance feature and a member is logged in; nothing here hides it again.
                        if(dataPref.getSaldo() == 1 && dataPref.isLoggedIn()) {
                            layoutSaldoVoucher.setVisibility(View.VISIBLE);
                        }

                        int menu_pengiriman     = json.getInt("menu_pengiriman");
                        int menu_pembayaran     = json.getInt("menu_pembayaran");
                        int menu_kategori       = json.getInt("menu_kategori");
                        json.getInt("menu_kategori_list");
                        int menu_konfirmasi     = json.getInt("menu_konfirmasi");
                        int menu_chat           = json.getInt("chat");
                        int evoucher            = json.getInt("evoucher");
                        // toko_updated goes into the welcome page URL and banner_updated into each
                        // banner image URL.
                        String toko_updated     = json.getString("toko_updated");
                        banner_updated          = json.getString("banner_updated");
                        dataPref.setMenuPengiriman(menu_pengiriman);
                        dataPref.setMenuPembayaran(menu_pembayaran);
                        dataPref.setMenuKonfirmasi(menu_konfirmasi);
                        dataPref.setMenuChat(menu_chat);
                        // A store with chat turned off hides the header chat button; the value is
                        // also saved to DataPref.
                        if(dataPref.getMenuChat() == 0) {
                            imageButtonChat.setVisibility(View.GONE);
                        } else {
                            imageButtonChat.setVisibility(View.VISIBLE);
                        }

                        if(menu_kategori == 0) {
                            layoutKategori.setVisibility(View.GONE);
                        } else {
                            layoutKategori.setVisibility(View.VISIBLE);
                        }

                        if(evoucher == 1) {
                            layoutEvoucher.setVisibility(View.VISIBLE);
                        } else {
                            layoutEvoucher.setVisibility(View.GONE);
                        }

                        // The popup shows at most once per popup_waktu value. Both times are
                        // parsed with the same pattern, the popup opens only when the server's
                        // time is later than the last one stored, and that time is then saved.
                        // Both strings must match yyyy-MM-dd HH:mm:ss.
                        String popup_status = json.getString("popup_status");
                        String popup_waktu  = json.getString("popup_waktu");
                        Date date1 = null;
                        Date date2 = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            date1 = sdf.parse(popup_waktu);
                            date2 = sdf.parse(dataPref.getLastPopUp());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(popup_status.equals("1") && date1.after(date2)) {
                            showPopUp();
                            dataPref.setLastPopUp(popup_waktu);
                        }
                        // The section flags are stored before the chaining below and kept for
                        // later refreshes.
                        kategori_pilihan            = json.getString("kategori_pilihan");
                        kategori_pilihan_idkategori = json.getString("kategori_pilihan_idkategori");
                        kategori_terlaris           = json.getString("kategori_terlaris");
                        kategori_terlaris_idkategori = json.getString("kategori_terlaris_idkategori");
                        kategori_terbaru            = json.getString("kategori_terbaru");

                        // With the welcome page turned on, the WebView gets JavaScript,
                        // geolocation, file access and a layer type, and its links are routed
                        // through setAction; otherwise the view is hidden.
                        int welcome_message = json.getInt("welcome_message");
                        if(welcome_message == 1) {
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
                                                public void onClick(DialogInterface dialog, int which) {
                                                    result.confirm();
                                                }
                                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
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
                            webSettings = webViewWelcome.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setAllowFileAccess(true);
                            // The last setWebChromeClient call wins, so PQChromeClient, not the
                            // client set just above, handles JavaScript confirms, geolocation
                            // prompts and file choosers for this page.
                            webViewWelcome.setWebChromeClient(new PQChromeClient());

                            // Hardware layers from KitKat on and software layers from Honeycomb up
                            // to KitKat; older versions keep the default.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webViewWelcome.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }
                            else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
                                webViewWelcome.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                            // Downloads leave the WebView: the URL is handed to an ACTION_VIEW
                            // intent. An identical listener is set again below, and the later call
                            // replaces this one.
                            webViewWelcome.setDownloadListener(new DownloadListener() {
                                public void onDownloadStart(String url, String userAgent,
                                                            String contentDisposition, String mimetype,
                                                            long contentLength) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });

                            webViewWelcome.setWebViewClient(new WebViewClient() {

                                // The view hides while a page loads and the welcome shimmer stands
                                // in for it; onPageFinished reverses that. On an error only the
                                // shimmer hides, so the view stays hidden until a finish event
                                // follows.
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                                    webViewWelcome.setVisibility(View.GONE);
                                    shimmerFrameLayoutWelcome.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    shimmerFrameLayoutWelcome.setVisibility(View.GONE);
                                }

                                public void onPageFinished(WebView view, String url) {
                                    webViewWelcome.setVisibility(View.VISIBLE);
                                    shimmerFrameLayoutWelcome.setVisibility(View.GONE);
                                }

                                // Both overloads route the tapped link through setAction, which
                                // returns true in every case, so the welcome WebView never
                                // navigates by itself; the string overload serves versions before
                                // N.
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

                            // The welcome URL carries the store id, the server's toko_updated
                            // value and the URL-encoded member name, so the query changes whenever
                            // toko_updated does.
                            String url = "https://os.shopbuilder.example/data/welcome/?idtoko="+dataPref.getUsername()+
                                    "&v="+toko_updated+
                                    "&nama="+Uri.encode(dataPref.getMemberNama());
                            webViewWelcome.loadUrl(url);
                        } else {
                            webViewWelcome.setVisibility(View.GONE);
                        }

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        simpleDateFormat.format(new Date());

                        // Slides are added to whatever the slider already holds; this task runs
                        // once per created view, so each banner is added once.
                        sliderLayout.stopAutoCycle();
                        // Banner flags 1 to 5 each add a slide whose image URL is built from the
                        // store id, a suffix and banner_updated as query, and whose tap opens
                        // PromoActivity with that banner number. Only banner 1 also tints and
                        // shows the banner background.
                        if(json.getInt("banner") == 1) {
                            BannerSliderView bannerSliderView = new BannerSliderView(v.getContext());
                            bannerSliderView
                                    .image("https://os.shopbuilder.example/gambar/banner/"+dataPref.getUsername()+".jpg?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(bannerSliderView);
                            bannerSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(v.getContext(),PromoActivity.class);
                                    i.putExtra("bannerId",1);
                                    startActivity(i);
                                }
                            });
                            GradientDrawable gradientDrawable = (GradientDrawable) layoutBannerBackground.getBackground();
                            gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
                            layoutBannerBackground.setVisibility(View.VISIBLE);
                        }
                        if(json.getInt("banner2") == 1) {
                            BannerSliderView bannerSliderView = new BannerSliderView(v.getContext());
                            bannerSliderView
                                    .image("https://os.shopbuilder.example/gambar/banner/"+dataPref.getUsername()+"_2.jpg?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(bannerSliderView);
                            bannerSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(v.getContext(),PromoActivity.class);
                                    i.putExtra("bannerId",2);
                                    startActivity(i);
                                }
                            });
                        }
                        if(json.getInt("banner3") == 1) {
                            BannerSliderView bannerSliderView = new BannerSliderView(v.getContext());
                            bannerSliderView
                                    .image("https://os.shopbuilder.example/gambar/banner/"+dataPref.getUsername()+"_3.jpg?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(bannerSliderView);
                            bannerSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(v.getContext(),PromoActivity.class);
                                    i.putExtra("bannerId",3);
                                    startActivity(i);
                                }
                            });
                        }
                        if(json.getInt("banner4") == 1) {
                            BannerSliderView bannerSliderView = new BannerSliderView(v.getContext());
                            bannerSliderView
                                    .image("https://os.shopbuilder.example/gambar/banner/"+dataPref.getUsername()+"_4.jpg?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(bannerSliderView);
                            bannerSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(v.getContext(),PromoActivity.class);
                                    i.putExtra("bannerId",4);
                                    startActivity(i);
                                }
                            });
                        }
                        if(json.getInt("banner5") == 1) {
                            BannerSliderView bannerSliderView = new BannerSliderView(v.getContext());
                            bannerSliderView
                                    .image("https://os.shopbuilder.example/gambar/banner/"+dataPref.getUsername()+"_5.jpg?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(bannerSliderView);
                            bannerSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent i = new Intent(v.getContext(),PromoActivity.class);
                                    i.putExtra("bannerId",5);
                                    startActivity(i);
                                }
                            });
                        }

                        if(json.getInt("banner2") != 1 && json.getInt("banner3") != 1
                                && json.getInt("banner4") != 1 && json.getInt("banner5") != 1) {
                            sliderLayout.stopAutoCycle();
                        }
                        // The slider and its indicator show only when banner 1 is on, so slides 2
                        // to 5 added while banner 1 is off stay out of sight.
                        if(json.getInt("banner") == 1) {
                            sliderLayout.setVisibility(View.VISIBLE);
                            sliderLayout.setDuration(60);
                            sliderLayout.setCurrentPosition(0);
                            sliderLayout.startAutoCycle();
                            custom_indicator.setVisibility(View.VISIBLE);
                        } else {
                            sliderLayout.setVisibility(View.GONE);
                            custom_indicator.setVisibility(View.GONE);
                        }

                        // The same section rules as refresh: featured and best-seller need flag
                        // "1" and a category id other than "0", while all products needs only its
                        // flag.
                        if(kategori_pilihan.equals("1") && !kategori_pilihan_idkategori.equals("0")) {
                            new GetProdukPilihan().execute(dataPref.getUsername());
                            layoutFeaturedProduct.setVisibility(View.VISIBLE);
                        } else {
                            layoutFeaturedProduct.setVisibility(View.GONE);
                        }
                        if(kategori_terlaris.equals("1") && !kategori_terlaris_idkategori.equals("0")) {
                            new GetProdukTerlaris().execute(dataPref.getUsername());
                            layoutBestSellerProduct.setVisibility(View.VISIBLE);
                        } else {
                            layoutBestSellerProduct.setVisibility(View.GONE);
                        }
                        if(kategori_terbaru.equals("1")) {
                            layoutProducts.setVisibility(View.VISIBLE);
                            new GetBarang().execute(dataPref.getUsername(),String.valueOf(page));
                            // Endless paging: onScroll gets the first visible position, the
                            // visible count and the total. With first 6, visible 6 and total 12
                            // the last item is on screen (6 + 6 = 12), so the next page loads if
                            // none is in flight and page <= pages. Before the first reply pages is
                            // 0, so page 1 <= 0 fails and no duplicate first request goes out.
                            gridViewAllProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView absListView, int i) { }
                                @Override
                                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                                    if (!noProduct) {
                                        int lastInScreen = i + i1;
                                        if (lastInScreen == i2 && !loadingMore) {
                                            if (page <= pages) {
                                                new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            layoutProducts.setVisibility(View.GONE);
                        }
                    } else {
                        // A refused store ends the home screen after showing the server's message.
                        Toast.makeText(v.getContext(),message,Toast.LENGTH_LONG).show();
                        mActivity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply at all the activity finishes after a generic error toast.
                showToast.ToastError();
                mActivity.finish();
            }
        }
    }

    /**
     * Decides how a link tapped in the welcome or popup WebView opens. Store-host links map their
     * paths to screens as in openMainMenu, with /scan added for the QR scanner; redirects, other
     * web links and other schemes are handled the same way. Every branch sets shouldOverride to
     * true, so the WebView never loads a tapped link itself.
     */
    public boolean setAction(Uri uri) {
        boolean shouldOverride = false;
        String url = uri.toString();
        String website = dataPref.getWebsite();

        if(url.startsWith("http://") || url.startsWith("https://")) {
            if(url.startsWith("http://" + username + ".storesite.example") || url.startsWith("http://" + username + ".shoplink.example") || (url.startsWith("http://" + website) && website.length() > 5) ||
                    url.startsWith("https://" + username + ".storesite.example") || url.startsWith("https://" + username + ".shoplink.example") || (url.startsWith("https://" + website) && website.length() > 5)) {
                String full_address = "http://"+username+".storesite.example";
                if(url.startsWith("http://" + website) && website.length() > 5) { full_address = "http://" + website; }
                if(url.startsWith("https://" + website) && website.length() > 5) { full_address = "https://" + website; }
                if(url.startsWith("https://"+username+".storesite.example")) { full_address = "https://"+username+".storesite.example"; }
                if(url.startsWith("http://"+username+".shoplink.example")) { full_address = "http://"+username+".shoplink.example"; }
                if(url.startsWith("https://"+username+".shoplink.example")) { full_address = "https://"+username+".shoplink.example"; }

                // As in openMainMenu, the last matching host check picks the base removed from the
                // URL, and the second and third characters of the remainder choose the route.
                String pages = url.replaceAll(full_address,"");
                String type = pages.length() >= 3 ? pages.substring(1,3) : "";
                shouldOverride = true;
                if(type.equals("p-")) {
                    String[] page = pages.split("-");
                    String idbarang = page.length > 1 ? page[1] : "";
                    if (!idbarang.equals("")) {
                        Intent i = new Intent(v.getContext(), BarangActivity.class);
                        i.putExtra("idbarang", idbarang);
                        startActivity(i);
                    }
                } else if(type.equals("k-")) {
                    String[] page = pages.split("-");
                    String idkategori = page.length > 1 ? page[1] : "";
                    String nama_kategori = "Produk";
                    if (!idkategori.equals("")) {
                        Intent i = new Intent(v.getContext(), KategoriActivity.class);
                        i.putExtra("idkategori", idkategori);
                        i.putExtra("nama", nama_kategori);
                        startActivity(i);
                    }
                } else if(type.equals("in")) {
                    String[] page = pages.split("-");
                    String judul = page.length > 1 ? page[1] : "";
                    if (judul.matches("\\d+")) {
                        Intent i = new Intent(v.getContext(),PromoActivity.class);
                        i.putExtra("bannerId",Integer.valueOf(judul));
                        startActivity(i);
                    }
                } else if(type.equals("ca")) {
                    String[] page = pages.split("\\?q=");
                    String idcari = page.length > 1 ? page[1] : "";
                    if (!idcari.equals("")) {
                        Intent i = new Intent(v.getContext(), CariActivity.class);
                        i.putExtra("q",Uri.decode(idcari.replace("+", " ")));
                        i.putExtra("data",true);
                        startActivity(i);
                    }
                } else if(pages.equals("/scan")) {
                    // /scan must match exactly; it is checked before ak and the fixed pages.
                    Intent i = new Intent(v.getContext(), QRScannerActivity.class);
                    startActivity(i);
                } else if(type.equals("ak")) {
                    Intent i = new Intent(v.getContext(), AccountActivity.class);
                    startActivity(i);
                } else if(pages.equals("/tentang")) {
                    Intent i = new Intent(v.getContext(), TentangActivity.class);
                    startActivity(i);
                } else if(pages.equals("/pembayaran")) {
                    Intent i = new Intent(v.getContext(), PembayaranActivity.class);
                    startActivity(i);
                } else if(pages.equals("/pengiriman")) {
                    Intent i = new Intent(v.getContext(), CekOngkirActivity.class);
                    startActivity(i);
                } else if(pages.equals("/testimoni")) {
                    Intent i = new Intent(v.getContext(), TestimoniActivity.class);
                    startActivity(i);
                } else if(pages.equals("/hubungi")) {
                    Intent i = new Intent(v.getContext(), HubungiActivity.class);
                    startActivity(i);
                } else {
                    shouldOverride = true;
                    Intent i = new Intent(v.getContext(), WebViewActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            } else if(url.startsWith("http://applinker.example/go") || url.startsWith("https://applinker.example/go") || url.startsWith("http://www.applinker.example/go") || url.startsWith("https://www.applinker.example/go")) {
                shouldOverride = true;
                url = url.replace("http://www.applinker.example/go?to=","");
                url = url.replace("https://www.applinker.example/go?to=","");
                url = url.replace("http://applinker.example/go?to=","");
                url = url.replace("https://applinker.example/go?to=","");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Uri.decode(url)));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                shouldOverride = true;
                Intent i = new Intent(v.getContext(), WebViewActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        } else {
            shouldOverride = true;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        return shouldOverride;
    }

    /**
     * Builds a dialog holding a WebView that loads the store's popup page with the member's name;
     * links in it go through setAction, and the close button dismisses it. getActivity() must be
     * non-null, so this may only run while the fragment is attached.
     */
    public void showPopUp() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.layout_popup_main,null);
        dialogBuilder.setView(dialogView);

        final AlertDialog b = dialogBuilder.create();
        // A transparent window background leaves only the inflated layout visible.
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final WebView webViewPopUp;
        ImageButton imageButtonClose;

        webViewPopUp = (WebView) dialogView.findViewById(R.id.webViewPopUp);
        webViewPopUp.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // The second call overrides the first, leaving the colorTrans resource as the page
                // background once it has loaded.
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTrans));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                else {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri uri = Uri.parse(url);
                return setAction(uri);
            }
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return setAction(uri);
            }
        });
        webViewPopUp.setBackgroundColor(Color.TRANSPARENT);
        webViewPopUp.loadUrl("https://os.shopbuilder.example/data/popup/?idtoko="+dataPref.getUsername()+
                "&nama="+Uri.encode(dataPref.getMemberNama()));


        imageButtonClose = (ImageButton)dialogView.findViewById(R.id.imageButtonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });
        b.show();
    }

    /**
     * Sets a ListView's height to the sum of its rows so all rows show at once. Each row is built
     * through the adapter, reusing one view, and measured against the list's width; the dividers
     * between rows are added, so three rows of 50 px with 2 px dividers give 150 + 2 * 2 = 154. A
     * list with no adapter is left alone.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Only the first built view gets explicit layout params, since getView may hand the
            // same view back for later rows.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted once per gap, one fewer than the number of rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Chrome client for the welcome WebView: native confirm dialogs, geolocation limited to the
     * store server, and file uploads through a chooser that also offers the camera.
     */
    public class PQChromeClient extends WebChromeClient {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so the page always gets exactly one confirm or
            // cancel answer; it is titled with the page title.
            android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(view.getContext())
                    .setTitle(view.getTitle())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            b.show();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grant location requests only to pages served by the store server
            Uri originUri = origin != null ? Uri.parse(origin) : null;
            boolean allowed = originUri != null
                    && "https".equals(originUri.getScheme())
                    && "os.shopbuilder.example".equals(originUri.getHost());
            // Passing false for retain means the decision is not remembered, and the prompt
            // repeats on the next request.
            callback.invoke(origin, allowed, false);
        }

        /**
         * The openFileChooser overloads are not overrides: older WebView versions look them up by
         * name with one, two or three parameters, and all of them end in the two-argument version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            // Keeps the callback for onActivityResult, prepares a timestamped JPEG path in a
            // folder under the public Pictures directory for the camera, and shows a chooser of
            // image pickers with the camera as an extra option. Because the fragment starts it,
            // the reply comes back to this fragment under FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // Camera captured image file path and name
            File file = new File(
                    imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis())
                            + ".jpg");

            Log.d("File", "File: " + file);

            // Kept so that onActivityResult can report the camera file when the camera returns no
            // data intent.
            mCapturedImageURI = Uri.fromFile(file);

            // Camera capture image intent
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            // Create file chooser intent
            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

            // Set camera intent to file chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                    , new Parcelable[] { captureIntent });

            // On select image call onActivityResult method of activity
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


        /**
         * The Lollipop-and-later file chooser. Any still-pending callback is first answered with
         * null so its page stops waiting, then the new one is kept. Returning true tells WebView
         * the request is taken, which leaves onActivityResult to answer it.
         */
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is offered only if some app handles ACTION_IMAGE_CAPTURE and a target
            // file could be created; otherwise the chooser lists only content pickers.
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with the file: prefix so that onActivityResult can pass it straight
                    // to Uri.parse when the camera returns no data.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // ACTION_CHOOSER wraps the content picker and adds the camera intent as an extra
            // choice; an empty array leaves only the picker.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Started from the fragment, so the reply reaches this fragment's onActivityResult
            // under INPUT_FILE_REQUEST_CODE.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the public Pictures directory. The prefix is JPEG_,
     * a yyyyMMdd_HHmmss timestamp and an underscore, and createTempFile adds a random part before
     * .jpg. Throws IOException when the file cannot be created.
     */
    private File createImageFile() throws IOException{
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    /**
     * Builds a grey bar holding one button and pins it to the bottom centre of the RelativeLayout
     * root; the button opens the platform's site. Nothing here removes earlier bars, so each call
     * stacks another one.
     */
    public void createInfoObbeDor() {
        LinearLayout linearLayoutInfo = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        linearLayoutInfo.setLayoutParams(layoutParams);
        // params is the same object as layoutParams, so the alignment rules also land on the
        // button, which reuses that object below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)linearLayoutInfo.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        linearLayoutInfo.setLayoutParams(params);
        linearLayoutInfo.setPadding(1,1,1,1);
        linearLayoutInfo.setOrientation(LinearLayout.VERTICAL);
        linearLayoutInfo.setBackgroundColor(Color.parseColor("#DDDDDD"));

        Button buttonInfoObbeDor = new Button(getActivity());
        buttonInfoObbeDor.setText("Dibuat dengan Shop Builder");
        buttonInfoObbeDor.setBackgroundResource(R.drawable.button_info);
        buttonInfoObbeDor.setTextSize(12);
        buttonInfoObbeDor.setPadding(0,0,0,0);
        layoutParams.setMargins(0,0,0,0);
        buttonInfoObbeDor.setLayoutParams(layoutParams);
        buttonInfoObbeDor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://os.shopbuilder.example"));
                startActivity(i);
            }
        });
        linearLayoutInfo.addView(buttonInfoObbeDor);
        layoutBackground.addView(linearLayoutInfo);
    }

    /**
     * Asks the server whether the store has an active premium status and sets DataPref's info flag
     * from the answer: active means no info bar or button, inactive or unsuccessful means both.
     * onPreExecute clears the flag first, so a missing reply or a parse error leaves it off.
     * onPostExecute shows or hides the info button, warns when the server was unreachable, adds
     * the bar when enabled and rebuilds the options menu.
     */
    class GetStatus extends AsyncTask<String, String, String> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the flag before the request means product clicks add no info bar until the
            // server has answered.
            infoEnable = false;
            dataPref.setInfo(false);
            mActivity.invalidateOptionsMenu();
        }

        @Override
        protected String doInBackground(String... args) {

            // Unlike the other tasks, this background step parses the reply itself and writes
            // infoEnable, error and DataPref from the worker thread; onPostExecute reads them
            // after it returns.
            HashMap<String, String> params = new HashMap<>();
            params.put("username", args[0]);

            JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/check_premium",
                    "POST", params);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    int aktif = json.getInt("active");
                    if(success == 1) {
                        if(aktif == 1) {
                            infoEnable = false;
                            dataPref.setInfo(false);
                        } else {
                            infoEnable = true;
                            dataPref.setInfo(true);
                        }
                    } else {
                        infoEnable = true;
                        dataPref.setInfo(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply the info flag stays off and error makes onPostExecute show the
                // connection warning.
                infoEnable = false;
                error = 1;
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            if(dataPref.getInfo()) {
                imageButtonInfo.setVisibility(View.VISIBLE);
            } else {
                imageButtonInfo.setVisibility(View.GONE);
            }
            if(error == 1) {
                Toast.makeText(v.getContext(),"Tidak dapat terhubung ke server. Coba lagi nanti.",Toast.LENGTH_LONG).show();
            }
            // This adds the first bar; product and all-products clicks add further bars while the
            // DataPref flag stays on.
            if(infoEnable) {
                loadAds();
            }
            mActivity.invalidateOptionsMenu();
        }

    }

    /**
     * Loads one page of all products per run and appends it to barangItems. The first successful
     * reply builds the adapter, and later ones pass the grown list to it and notify. page advances
     * only after success, so with pages = 3 the requests are p=1, 2 and 3, and then page 4 > 3
     * stops the scroll listener.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Marks itself as latest and sets loadingMore before the network call, so the scroll
            // listener cannot start a second page in the meantime.
            getBarang = this;
            loadingMore = true;
            if(!firstLoadProduk) {
                shimmerFrameLayoutProduk.setVisibility(View.VISIBLE);
            }
            firstLoadProduk = false;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username",args[0]);
                params.put("p",args[1]);

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_all_products",
                        "POST",params);

                if(json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject json) {
            // A superseded reply leaves loadingMore alone, because the newer task set it and will
            // clear it.
            if(getBarang != this) return;
            loadingMore = false;
            layoutLoadingAllProducts.setVisibility(View.GONE);
            shimmerFrameLayoutProduk.setVisibility(View.GONE);
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // On success noProduct is cleared so scrolling may fetch further pages again.
                    if(success == 1) {
                        noProduct = false;
                        // pages is refreshed from every successful reply, so the paging limit
                        // follows the server's latest count.
                        pages = json.getInt("pages");
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang = json.getJSONArray("barang");
                        for(int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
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
                            tempBarang.setDiskon(c.getString("diskon"));
                            barangItems.add(tempBarang);
                        }

                        // The adapter is null on the first load and after a refresh; otherwise the
                        // existing one is given the list and told to redraw.
                        if(barangAdapter == null) {
                            barangAdapter = new BarangAdapter(mActivity, barangItems);
                            gridViewAllProducts.setAdapter(barangAdapter);
                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // page now names the next page to fetch.
                        page++;
                    } else {
                        // A failure reply sets noProduct and stops scroll paging until a later
                        // success; a null reply only toasts, so the same page is requested again
                        // on the next scroll to the end.
                        noProduct = true;
                        Toast.makeText(v.getContext(),message,Toast.LENGTH_LONG).show();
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
     * Loads the featured products into their horizontal grid. onPreExecute replaces
     * barangItemsPilihan with an empty list and marks itself latest, and a superseded reply is
     * dropped. The grid gets one column per item.
     */
    class GetProdukPilihan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            getProdukPilihan = this;
            // A new list on every run: the reply appends into it, so a second run does not
            // duplicate items.
            barangItemsPilihan = new ArrayList<>();
            if(!firstLoadPilihan) {
                shimmerFrameLayoutProdukPilihan.setVisibility(View.VISIBLE);
            }
            firstLoadPilihan = false;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username",args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_featured_products",
                        "POST",params);

                if(json != null) {
                    return json;
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject json) {
            // The stale check comes before the shimmer or the loading layout is touched.
            if(getProdukPilihan != this) return;
            layoutLoadingFeaturedProduct.setVisibility(View.GONE);
            shimmerFrameLayoutProdukPilihan.setVisibility(View.GONE);
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    json.getString("message");
                    if(success == 1) {
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang = json.getJSONArray("barang");
                        for(int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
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
                            tempBarang.setDiskon(c.getString("diskon"));
                            barangItemsPilihan.add(tempBarang);
                        }

                        // The width uses the server's jumlah_barang, not the array length: eight
                        // items at 150 px make a 1200-pixel row. A success reply with an empty
                        // array builds an empty adapter without hiding the section.
                        int jumlah_barang   = json.getInt("jumlah_barang");
                        int layout_width    = jumlah_barang * PRODUCT_LAYOUT_WIDTH;
                        gridViewFeaturedProduct.setNumColumns(jumlah_barang);
                        gridViewFeaturedProduct.getLayoutParams().width = layout_width;
                        barangAdapterPilihan = new BarangAdapter(mActivity, barangItemsPilihan);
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
     * Loader for the latest-products grid. It keeps no latest-task reference, so every reply it
     * gets is applied, and it uses the plain loading layout instead of a shimmer; a failure reply
     * shows its message.
     */
    class GetProdukTerbaru extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            barangItemsTerbaru = new ArrayList<>();
            if(!firstLoadTerbaru) {
                layoutLoadingLatestProduct.setVisibility(View.VISIBLE);
            }
            firstLoadTerbaru = false;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username",args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_latest_products",
                        "POST",params);
                if(json != null) {
                    return json;
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject json) {
            layoutLoadingLatestProduct.setVisibility(View.GONE);
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if(success == 1) {
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang = json.getJSONArray("barang");
                        for(int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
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
                            tempBarang.setDiskon(c.getString("diskon"));
                            barangItemsTerbaru.add(tempBarang);
                        }

                        int jumlah_barang   = json.getInt("jumlah_barang");
                        int layout_width    = jumlah_barang * PRODUCT_LAYOUT_WIDTH;
                        gridViewLatestProduct.setNumColumns(jumlah_barang);
                        gridViewLatestProduct.getLayoutParams().width = layout_width;
                        barangAdapterTerbaru = new BarangAdapter(mActivity, barangItemsTerbaru);
                        gridViewLatestProduct.setAdapter(barangAdapterTerbaru);
                    } else {
                        Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();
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
     * Same flow as the featured loader, for best sellers: a fresh list in onPreExecute, stale
     * replies dropped, one column per item sized from jumlah_barang, and no message when success
     * is not 1.
     */
    class GetProdukTerlaris extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            getProdukTerlaris = this;
            // A new list on every run, for the same reason as in the featured loader.
            barangItemsTerlaris = new ArrayList<>();
            if(!firstLoadTerlaris) {
                shimmerFrameLayoutProdukTerlaris.setVisibility(View.VISIBLE);
            }
            firstLoadTerlaris = false;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username",args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_best_seller_products",
                        "POST",params);

                if(json != null) {
                    return json;
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject json) {
            if(getProdukTerlaris != this) return;
            layoutLoadingBestSellerProduct.setVisibility(View.GONE);
            shimmerFrameLayoutProdukTerlaris.setVisibility(View.GONE);
            if(json != null) {
                try {
                    int success = json.getInt("success");
                    json.getString("message");
                    if(success == 1) {
                        BarangItem tempBarang = new BarangItem();
                        JSONArray barang = json.getJSONArray("barang");
                        for(int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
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
                            tempBarang.setDiskon(c.getString("diskon"));
                            barangItemsTerlaris.add(tempBarang);
                        }

                        int jumlah_barang   = json.getInt("jumlah_barang");
                        int layout_width    = jumlah_barang * PRODUCT_LAYOUT_WIDTH;
                        gridViewBestSellerProduct.setNumColumns(jumlah_barang);
                        gridViewBestSellerProduct.getLayoutParams().width = layout_width;
                        barangAdapterTerlaris = new BarangAdapter(mActivity, barangItemsTerlaris);
                        gridViewBestSellerProduct.setAdapter(barangAdapterTerlaris);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
            }
        }
    }

}
