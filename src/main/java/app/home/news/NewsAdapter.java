/*
 * Binds news items to rows. Each row loads a thumbnail from the server by the item's id, shows the
 * description when present and, on tap, opens a screen chosen by the item's category. One Picasso
 * instance is created on the first bind, kept in the picasso field and reused for every later row.
 * Rows are inflated from rv_news_list, and NewsViewHolder holds their views.
 */
package app.home.news;

import app.network.ApiClient;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import com.cyrero.app.DataSementara.ServiceGet;
import com.cyrero.app.Model.Belanja.BelanjaHarian;
import com.cyrero.app.Model.Jasa.KatjasaAct;
import com.cyrero.app.Model.nopen.KatNopenAct;
import com.cyrero.app.R;
import com.cyrero.app.SupportRes.WebViewAct;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Kept by reference from the caller. The adapter reads it and never changes it.
     */
    public List<ServiceGet> newsItems;
    public Picasso picasso;

    public NewsAdapter(List<ServiceGet> newsItems) {
        this.newsItems = newsItems;
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    @Override
    public void onBindViewHolder(NewsAdapter.NewsViewHolder holder, int position) {

        final ServiceGet item = newsItems.get(position);

        // One instance is built on the first bind, with 1024 * 1024 * 15 = 15,728,640
        // passed to LruCache.
        Picasso.Builder builder = new Picasso.Builder(holder.itemView.getContext());
        builder.memoryCache(new LruCache(1024 * 1024 * 15));
        if (picasso == null)
            picasso = builder.build();

        // The title is hidden on every bind, so only the thumbnail and description show.
        holder.title.setVisibility(View.GONE);
        // For example, an item with id 7 loads ApiClient.getBaseUrl() + "v1/news/image/7" into the
        // thumbnail.
        picasso.load(ApiClient.getBaseUrl() + "v1/news/image/" + item.getId()).into(holder.thumbnail);

        // When Strings.isEmptyOrWhitespace returns true for the description, the detail view is hidden; otherwise it shows
        // the description.
        if (Strings.isEmptyOrWhitespace(item.getDescription())) {
            holder.detail.setVisibility(View.GONE);
        } else {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(item.getDescription());
        }

        // The switch maps BELANJA_HARIAN, NOMOR_PENTING and JASA to their activities. ONLINE_LINK
        // opens WebViewAct and passes the item's link under the "link" extra.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = null;
            switch (item.getCategory()) {
                case BELANJA_HARIAN: {
                    intent = new Intent(view.getContext(), BelanjaHarian.class);
                    break;
                }
                case NOMOR_PENTING: {
                    intent = new Intent(view.getContext(), KatNopenAct.class);
                    break;
                }
                case JASA: {
                    intent = new Intent(view.getContext(), KatjasaAct.class);
                    break;
                }
                case ONLINE_LINK: {
                    intent = new Intent(view.getContext(), WebViewAct.class);
                    intent.putExtra("link", item.getLink());
                    break;
                }
            }
            view.getContext().startActivity(intent);
        });
    }

    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_news_list, parent, false);
        return new NewsViewHolder(itemView);
    }

    /**
     * Looks up the three row views once per holder, so binding does not repeat findViewById.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView title, detail;
        public ImageView thumbnail;

        public NewsViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgNews);
            title = view.findViewById(R.id.tvJudul);
            detail = view.findViewById(R.id.tvMiniDetail);
        }
    }
}
