package app.jasa;

import android.app.Activity;
import android.content.Context;

import c.g.a.p;
import c.g.a.t;
import c.g.a.x;

import com.cyrero.app.Model.Jasa.Itemjasa;

import java.util.List;

import m.a.a.i.b_2;
import m.a.a.k.a_2;

/**
 * Banner slider pages for one jasa. JasaAdapter passes only the images already marked viewed.
 */
public class SliderImageAdapter extends b_2 {
    public t picasso;
    public List<Itemjasa.ItemImage> items;
    public Context context;

    public SliderImageAdapter(List<Itemjasa.ItemImage> items, Context context, Activity activity){
        this.items = items;
        this.context = context;
    }

    @Override
    public int a() {
        return this.items.size();
    }

    @Override
    public void b(int idx, a_2 holder) {
        Itemjasa.ItemImage image = items.get(idx);
        picasso = new t.b_2(this.context).a();
        // An image not marked viewed leaves its slide empty.
        if(image.isViewed()) {
            x request = picasso.j("http://203.0.113.10:1128/api/v1/jasa/item/image/" + image.getFileName());
            // NO_CACHE and NO_STORE keep images out of the memory cache, so each bind reloads
            // them.
            request.f(p.NO_CACHE, p.NO_STORE);
            request.d(holder.t);
        }
    }
}
