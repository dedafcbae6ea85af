/*
 * Lists warehouses by name; tapping one opens KategoriAct with that warehouse's id and its open
 * flag. It also makes the tapped warehouse the current one in ScreenPause, but only while the cart
 * is empty, so an existing cart keeps its warehouse.
 */
package app.shopping.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.Model.Belanja.KategoriAct;
import com.cyrero.app.Model.Belanja.Wh;
import com.cyrero.app.R;
import com.cyrero.app.ScreenPause;

import java.util.List;

public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.WarehouseViewHolder> {
    /**
     * Read directly on every count and bind, so changes to this list show up only when the
     * RecyclerView is told to rebind.
     */
    public List<Wh> warehouses;

    public class WarehouseViewHolder extends RecyclerView.ViewHolder {
        public TextView whNameView;

        public WarehouseViewHolder(View itemView) {
            super(itemView);
            whNameView = itemView.findViewById(R.id.tvWh);
        }
    }

    @Override
    public WarehouseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same lv_data_wh row as CategoryAdapter; only its name view is bound here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_data_wh, parent, false);
        return new WarehouseViewHolder(view);
    }


    public WarehouseAdapter(List<Wh> warehouses) {
        this.warehouses = warehouses;
    }

    @Override
    public int getItemCount() {
        return warehouses.size();
    }

    @Override
    public void onBindViewHolder(WarehouseViewHolder holder, int position) {
        Wh warehouse = warehouses.get(position);
        holder.whNameView.setText(warehouse.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This writes the same selectedWarehouseId that ItemAdapter.addToCart compares, so
                // the warehouse picked here decides which one counts as current when items are
                // added.
                // Only while the cart is empty: a filled cart keeps its store until addToCart asks.
                if (ScreenPause.idMap.isEmpty()) ScreenPause.selectedWarehouseId = warehouse.getId();
                // This adapter keeps no context field, so the tapped view's context starts the
                // activity.
                Intent intent = new Intent(v.getContext(), KategoriAct.class);
                // The warehouse id travels under the key "0L", and the open flag under "wh_open".
                intent.putExtra("0L", warehouse.getId());
                intent.putExtra("wh_open", warehouse.isOpen());
                v.getContext().startActivity(intent);
            }
        });
    }
}
