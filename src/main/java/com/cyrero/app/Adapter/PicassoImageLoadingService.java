/*
 * Builds a single Picasso instance in the constructor and reuses it for all loads. Each of the
 * slider's three calls becomes one Picasso request loaded into the given ImageView: by URL, by
 * drawable resource, or by URL with placeholder and error drawables.
 */
package com.cyrero.app.Adapter;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ss.com.bannerslider.ImageLoadingService;

/**
 * Loads the banner slider's images with Picasso.
 */
public class PicassoImageLoadingService implements ImageLoadingService {
    public Picasso picasso;

    public PicassoImageLoadingService(Context context) {
        picasso = new Picasso.Builder(context).build();
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        picasso.load(url).into(imageView);
    }

    @Override
    public void loadImage(int resource, ImageView imageView) {
        picasso.load(resource).into(imageView);
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        // Picasso shows the placeholder while loading and the error drawable if the load fails.
        picasso.load(url).placeholder(placeHolder).error(errorDrawable).into(imageView);
    }
}
