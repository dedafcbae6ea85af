/*
 * Lists categories by name in the lv_data_wh row layout, which WarehouseAdapter also uses, and
 * hides that layout's image. A tap records the category id in ScreenPause and opens MerekAct,
 * passing the category id, the warehouse id given to the constructor and the category name.
 */
package app.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.Model.Belanja.Kategori;
import com.cyrero.app.Model.Belanja.MerekAct;
import com.cyrero.app.R;
import com.cyrero.app.ScreenPause;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public List<Kategori> categories;

    /**
     * The same warehouse id is forwarded for every category, since all rows belong to one
     * warehouse.
     */
    public Long warehouseId;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView shopImage;
        public TextView whNameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            shopImage = itemView.findViewById(R.id.imgToko);
            whNameView = itemView.findViewById(R.id.tvWh);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_data_wh, parent, false);
        // Set when holders are created, which always comes before binding, so the click handler's
        // Intent has a context.
        context = parent.getContext();
        return new CategoryViewHolder(view);
    }
    public Context context;

    public CategoryAdapter(List<Kategori> categories, Long warehouseId) {
        this.categories = categories;
        this.warehouseId = warehouseId;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Kategori category = categories.get(position);

        // The shared row layout has an image slot; GONE removes it and its space, leaving only the
        // name.
        holder.shopImage.setVisibility(View.GONE);
        holder.whNameView.setText(category.getName());

        // Rebinding replaces the listener, so a recycled row always opens the category now at its
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in static ScreenPause state so later screens can read which category was
                // chosen.
                ScreenPause.selectedCategoryId = category.getId();
                Intent intent = new Intent(context, MerekAct.class);
                // MerekAct gets the category id under "kat", the warehouse id under "wh" and the
                // name under "judul", the same "wh" and "kat" keys BrandAdapter later sends on to
                // ItemAct.
                intent.putExtra("kat", category.getId());
                intent.putExtra("wh", warehouseId);
                intent.putExtra("judul", category.getName());
                v.getContext().startActivity(intent);
            }
        });
    }
}
