package com.obbedor.onlineshop.helper;

import android.graphics.Color;

public class Design {
    // 40% of the way to white
    public int lightenColor(int color) {
        return Color.argb(Color.alpha(color), lighten(Color.red(color)), lighten(Color.green(color)),
                lighten(Color.blue(color)));
    }

    private int lighten(int channel) {
        return channel + (int) ((255 - channel) * 0.4);
    }
}
