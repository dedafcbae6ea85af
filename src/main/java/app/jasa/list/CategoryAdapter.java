/*
 * Shows ServiceCategory items in a RecyclerView. Each row holds the category name and an image
 * fetched from the server by category id. onCreateViewHolder inflates a row, and CategoryHolder
 * looks up its two views. onBindViewHolder fills those views, builds one shared Picasso instance
 * on the first bind, and reports row taps to the listener given through setListener. The
 * constructor keeps the list by reference, so a caller that changes it must notify the adapter.
 */
package app.jasa.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;

import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    public interface CategoryClickListener {
        public void onCategoryClick(ServiceCategory category);
    }

    /**
     * Created lazily on the first bind from that row's context, then reused for every later row.
     */
    public Picasso imageLoader;

    public List<ServiceCategory> categories = null;

    public CategoryClickListener listener = null;

    public CategoryAdapter(List<ServiceCategory> categories) {

        ApiInterface api = ApiClient.createRetrofit().create(ApiInterface.class);
        this.categories = categories;
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, because this method does no null
        // check.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder viewHolder, int i) {
        ServiceCategory category = categories.get(i);

        Picasso.Builder builder = new Picasso.Builder(viewHolder.itemView.getContext());

        builder.memoryCache(new LruCache(15 * 1024 * 1024));

        if (imageLoader == null)
            imageLoader = builder.build();

        viewHolder.nameView.setText(category.getCategoryName());

        viewHolder.itemView.setOnClickListener(view -> {
            // The position is read at click time through getAdapterPosition, so a tap maps to the
            // row's current item even after items move.
            listener.onCategoryClick(categories.get(viewHolder.getAdapterPosition()));
        });

        // The URL is the base URL, a fixed path and the category id, so category id 7 makes the
        // URL end in /7.
        RequestCreator request = imageLoader.load(ApiClient.getBaseUrl() + "v1/nopen/kat/image/" + category.getCategoryId());
        // These two policies skip Picasso's memory cache for both reads and writes, so each bind
        // fetches the image again instead of using the LruCache.
        request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        request.into(viewHolder.imageView);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(
                viewGroup.getContext()).inflate(
                R.layout.list, viewGroup, false);

        return new CategoryHolder(v);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView imageView;

        public CategoryHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvNamaKat);
            imageView = itemView.findViewById(R.id.imgKatNopen);
        }
    }
}
