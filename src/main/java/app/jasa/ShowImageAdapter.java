/*
 * Each row loads its image from the server by file name through one shared Picasso that downloads
 * with ApiClient.httpClient, and a tap on the image goes to the listener with the row's position.
 * Turning a switch on checks the quota against setJasa.currentItem and then sends editShowImage
 * with ShowImageOnCallback; turning it off sends the same call with ShowImageOffCallback. Those
 * callbacks, not this adapter, change the image's viewed flag. setJasa.currentItem must be set
 * before any switch is touched.
 */
package app.jasa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;
import com.cyrero.app.Model.Jasa.setJasa;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.util.List;

import retrofit2.Call;

/**
 * Lists a jasa's images, each with a switch that sets whether it is shown. Shown images are capped
 * at jmlImg plus jmlImgFree of setJasa.currentItem.
 */
public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ImageViewHolder> {
    public List<Itemjasa.ItemImage> images;
    public OnImageClickListener listener;
    public Context context;
    /**
     * Replaced by a new Retrofit service on every switch change.
     */
    public ApiInterface api;
    /**
     * Built on the first bind and reused afterwards.
     */
    public Picasso picasso;
    /**
     * Holds the viewed count from the last switch-on, and it is rebuilt before each check.
     */
    public int checkedCount = 0;


    public ShowImageAdapter(List<Itemjasa.ItemImage> items, Context context, ShowImageAdapter.OnImageClickListener listener){
        this.images = items;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_img, parent, false);
        return new ShowImageAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShowImageAdapter.ImageViewHolder holder, final int position) {
        final Itemjasa.ItemImage image = images.get(position);
        // The old listener is removed before setChecked, so restoring a recycled row's state sends
        // no request.
        holder.showSwitch.setOnCheckedChangeListener(null);
        holder.showSwitch.setChecked(image.isViewed());
        // A builder is made on every bind, but only the first one is built into the shared
        // Picasso.
        Picasso.Builder builder = new Picasso.Builder(holder.itemView.getContext());
        builder.downloader(new OkHttp3Downloader(ApiClient.httpClient));
        if (picasso == null)
            picasso = builder.build();
        // If building or starting the request throws, the def_img drawable is shown instead and
        // the exception message is toasted.
        try {
            RequestCreator request = picasso.load(ApiClient.getBaseUrl() + "v1/jasa/item/image/" + image.getFileName());
            // No memory caching, so an image that changed on the server shows on the next bind.
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            request.into(holder.imageView);
        } catch (Exception e){
            RequestCreator request = picasso.load(R.drawable.def_img);
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            request.into(holder.imageView);
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time.
                listener.onItemClick(position);
            }
        });

        holder.showSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The count is rebuilt from setJasa.currentItem each time, not from this adapter's
                // list. The image being switched on is not counted yet, because its viewed flag
                // changes only in ShowImageOnCallback.
                this.checkedCount = 0;
                for (Itemjasa.ItemImage i : setJasa.currentItem.getImages()) {
                    if (i.isViewed())
                        this.checkedCount = checkedCount + 1;
                }
                // The cap is jmlImg plus jmlImgFree, so with 3 and 1 the cap is 4. With 4 images
                // already viewed the switch is reset and a quota message is shown, while with 3
                // the request is sent.
                if (checkedCount>=(setJasa.currentItem.getJmlImg() + setJasa.currentItem.getJmlImgFree())){
                    holder.showSwitch.setChecked(false);
                    Toast.makeText(context, "Kuota Tayang Gambar Sudah mencapai Batas", Toast.LENGTH_LONG).show();
                    return;
                } else{
                    this.api = ApiClient.createRetrofit().create(ApiInterface.class);
                    Call<Feedback<Void>> c = api.editShowImage(setJasa.currentItem.getJasaId(), image.getFileName(), isChecked);
                    c.enqueue(new ShowImageOnCallback(ShowImageAdapter.this,image,holder));
                }
            } else {
                // Turning an image off only lowers the count, so no quota check is needed here.
                this.api = ApiClient.createRetrofit().create(ApiInterface.class);
                Call<Feedback<Void>> c = api.editShowImage(setJasa.currentItem.getJasaId(), image.getFileName(),isChecked);
                c.enqueue(new ShowImageOffCallback(ShowImageAdapter.this,image,holder));
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface OnImageClickListener {
        void onItemClick(int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public SwitchCompat showSwitch;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgListItem1);
            showSwitch = itemView.findViewById(R.id.swtTayang);
        }
    }

}
