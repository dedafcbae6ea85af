/*
 * Shows brands as grid cells, each with its name and an image fetched from MerekAct.imageBaseUrl
 * plus the brand id. A tap stores the brand id in ScreenPause and opens ItemAct. The warehouse and
 * category ids given to the constructor are not used for display; they are only forwarded in that
 * Intent.
 */
package app.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyrero.app.Model.Belanja.ItemAct;
import com.cyrero.app.Model.Belanja.Merek;
import com.cyrero.app.Model.Belanja.MerekAct;
import com.cyrero.app.R;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.SquareImage;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
    public List<Merek> brands;

    /**
     * Ids fixed at construction and put unchanged into every Intent this adapter starts, whatever
     * brand is tapped.
     */
    public Long warehouseId;
    public Long kategoriId;

    public Picasso picasso;

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The grd_layout cell must contain imgMerek and tvMerek, because BrandViewHolder looks
        // both up by id.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grd_layout, parent, false);
        // Holders are always created before any bind, so context is set before a click listener
        // can build its Intent with it.
        context = parent.getContext();
        return new BrandViewHolder(view);
    }
    public Context context;

    public BrandAdapter(List<Merek> brands, Long warehouseId, Long kategoriId) {
        this.brands = brands;
        this.kategoriId = kategoriId;
        this.warehouseId = warehouseId;
    }


    @Override
    public int getItemCount() {
        return brands.size();
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {
        Merek brand = brands.get(position);

        // picasso is built once, from the first bound holder's context.
        if (picasso == null)
            picasso = new Picasso.Builder(holder.itemView.getContext()).build();

        holder.nameView.setText(brand.getName());

        RequestCreator image;
        // The URL is the base string with the numeric brand id appended, so brand 7 loads
        // imageBaseUrl followed by "7".
        image = picasso.load(MerekAct.imageBaseUrl + brand.getId());
        // Neither reading from nor writing to Picasso's memory cache means each bind loads the
        // image again instead of reusing an in-memory copy.
        image.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        image.into(holder.image);

        // A new listener replaces the old one on each bind, so a recycled holder opens the brand
        // now at this position, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScreenPause fields are static, so the chosen brand id stays readable by other
                // screens after this adapter is gone.
                ScreenPause.selectedBrandId = brand.getId();
                Intent intent = new Intent(context, ItemAct.class);
                // The Intent carries the constructor's warehouse and category ids plus the tapped
                // brand's id, and its name under "judul".
                intent.putExtra("wh", warehouseId);
                intent.putExtra("kat", kategoriId);
                intent.putExtra("mer", brand.getId());
                intent.putExtra("judul", brand.getName());
                v.getContext().startActivity(intent);
            }
        });
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        public SquareImage image;
        public TextView nameView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgMerek);
            nameView = itemView.findViewById(R.id.tvMerek);
        }
    }
}
