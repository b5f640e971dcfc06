/*
 * A public testimonial page; halaman builds its address without member details.
 */
package com.obbedor.onlineshop.activity;

public class TestimoniActivity extends WebViewActivity {
    @Override
    protected String getJudul() {
        return "Testimoni";
    }

    @Override
    protected String getUrl() {
        return halaman("testimoni", false);
    }
}
