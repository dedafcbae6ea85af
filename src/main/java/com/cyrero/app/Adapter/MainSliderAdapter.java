/*
 * Gives the slider one slide per banner and binds each slide to an image URL built from the API
 * base URL and the banner id. The list is kept by reference, so its size at call time sets the
 * slide count.
 */
package com.cyrero.app.Adapter;

import app.network.ApiClient;
import com.cyrero.app.DataSementara.BannerGet;

import java.util.List;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Banner slides of the home screen; images load through the service given to Slider.init.
 */
public class MainSliderAdapter extends SliderAdapter {
    public List<BannerGet> banners;

    public MainSliderAdapter(List<BannerGet> banners) {
        this.banners = banners;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder holder) {
        // Example: a banner with id 12 gets the base URL followed by "v1/banner/image/12".
        holder.bindImageSlide(ApiClient.getBaseUrl() + "v1/banner/image/" + banners.get(position).getId());
    }
}
