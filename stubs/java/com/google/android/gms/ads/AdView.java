// Stand-in for Google Mobile Ads (no ads, no network). Empty view; keeps the request and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import c.c.b.b.a.e_2;

public class AdView extends FrameLayout {
    private e_2 a;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(e_2 request) {
        this.a = request;
    }
}
