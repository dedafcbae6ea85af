/*
 * Supplies Itemjasa images to a banner slider and loads each slide from the server by file name.
 * The loading goes through a Picasso instance built lazily from the stored context, with Picasso's
 * memory cache skipped.
 */
package app.jasa;

import app.network.ApiClient;
import android.app.Activity;
import android.content.Context;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyrero.app.Model.Jasa.Itemjasa;

import java.util.List;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class SliderImageAdapter extends SliderAdapter {
    public Picasso picasso;
    public List<Itemjasa.ItemImage> items;
    public Context context;

    /**
     * The list is kept as given, so later changes to it show up in getItemCount.
     */
    public SliderImageAdapter(List<Itemjasa.ItemImage> items, Context context, Activity activity){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindImageSlide(int idx, ImageSlideViewHolder holder) {
        Itemjasa.ItemImage image = items.get(idx);
        if (picasso == null)
            picasso = new Picasso.Builder(this.context).build();
        // An image without the viewed flag gets no load, so its slide keeps whatever the holder
        // showed before. The lists built in JasaAdapter hold only viewed images.
        if(image.isViewed()) {
            RequestCreator request = picasso.load(ApiClient.getBaseUrl() + "v1/jasa/item/image/" + image.getFileName());
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            request.into(holder.imageView);
        }
    }
}
