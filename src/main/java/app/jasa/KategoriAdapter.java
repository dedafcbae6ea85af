/*
 * Shows Katjasa categories in a RecyclerView, each row with a server image and the category name,
 * and passes a tapped category to the listener set through setListener. A listener has to be set
 * before the first tap, because onClick calls it without a null check.
 */
package app.jasa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareImage;

import java.util.ArrayList;
import java.util.List;

public class KategoriAdapter extends RecyclerView.Adapter<KategoriAdapter.KategoriViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, which is kept as given, not copied.
     */
    public List<Katjasa> kategoriList = new ArrayList<>();
    public OnKategoriClickListener listener;

    /**
     * Built lazily from the first bound row's context and reused for every later row.
     */
    public Picasso picasso;

    public KategoriAdapter(List<Katjasa> kategoriList) {
        ApiInterface api = ApiClient.createRetrofit().create(ApiInterface.class);
        this.kategoriList = kategoriList;
    }

    @Override
    public int getItemCount() {
        return kategoriList.size();
    }

    @Override
    public void onBindViewHolder(KategoriViewHolder holder, final int position) {
        final Katjasa kategori = kategoriList.get(position);
        if (picasso == null)
            picasso = new Picasso.Builder(holder.itemView.getContext()).build();
        // For a category with id 5 the URL is the base URL followed by v1/jasa/kat/image/5.
        RequestCreator request = picasso.load(ApiClient.getBaseUrl() + "v1/jasa/kat/image/" + kategori.getId());
        // Skips Picasso's memory cache on read and on write, so each bind fetches the image again.
        request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        request.into(holder.imageView);
        holder.labelView.setText(kategori.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reads the row's position at tap time, so a row that has moved
                // still reports its current category.
                listener.onKategoriSelected(kategoriList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public KategoriViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_katjasa, parent, false);
        return new KategoriViewHolder(v);
    }

    public class KategoriViewHolder extends RecyclerView.ViewHolder {
        public SquareImage imageView;
        public TextView labelView;

        public KategoriViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgKatjasa);
            labelView = itemView.findViewById(R.id.tvKatJasa);
        }
    }

    public interface OnKategoriClickListener {
        void onKategoriSelected(Katjasa kategori);
    }

    public void setListener(OnKategoriClickListener listener) {
        this.listener = listener;
    }
}
