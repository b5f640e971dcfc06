package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.obbedor.onlineshop.R;

// A banner slide: the picture only.
public class BannerSliderView extends BaseSliderView {

    public BannerSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_banner_slider, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewBanner);
        bindEventAndShow(v, imageView);
        return v;
    }
}
