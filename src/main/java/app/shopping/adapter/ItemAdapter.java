/*
 * Shows a warehouse's items with price, stock, image and an optional wholesale hint, and keeps a
 * shopping cart in static ScreenPause state that every holder shares. The buy button calls
 * addToCart, which adds one unit, asking first if the cart belongs to another warehouse. The plus
 * and minus buttons call incrementItem and decrementItem, which change idMap (item id to
 * quantity), anakList (one entry per unit) and cartTotal, repricing all units once a quantity
 * reaches getMinGrosir. Each change ends in handleCartState, which compares the cart's total
 * quantity before and after and reports state 1, 2 or 3 to the CartStateListener.
 */
package app.shopping.adapter;

import app.network.ApiClient;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyrero.app.Model.Belanja.Item;
import com.cyrero.app.R;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.ImageZoom;
import com.cyrero.app.SupportRes.SquareButtonWidth;
import com.cyrero.app.SupportRes.SquareImage;

import java.util.List;
import java.util.Map;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    public List<Item> items;

    public Long warehouseId;
    public Picasso picasso;
    /**
     * handleCartState calls this without a null check, so the constructor must receive a non-null
     * listener.
     */
    public CartStateListener listener;

    /**
     * The states reported are 1 when the cart goes from empty to one unit, 3 when it goes from one
     * unit to empty, and 2 for other changes that leave units in the cart.
     */
    public interface CartStateListener {
        void onStateChanged(int cartState);
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wh, parent, false);
        context = parent.getContext();
        return new ItemViewHolder(view);
    }

    /**
     * Used by addToCart's dialog and the image click; set in onCreateViewHolder, which always runs
     * before any bind.
     */
    public Context context;

    public ItemAdapter(List<Item> items, Long warehouseId, CartStateListener listener) {
        this.items = items;
        this.warehouseId = warehouseId;
        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the cart size before a change, given to handleCartState as the "before" value.
         * incrementItem and decrementItem use the summed quantity; addToCart uses the number of
         * distinct ids.
         */
        public Long quantity;
        public SquareImage image;
        public TextView nameView, priceView, stockView, stockSelectedView, wholesaleLabel;
        public CardView buttonContainer;
        public Button buyButton;
        public SquareButtonWidth plusButton, minButton;

        public LinearLayout editLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgItem);
            nameView = itemView.findViewById(R.id.tvNama);
            priceView = itemView.findViewById(R.id.tvHarga);
            stockView = itemView.findViewById(R.id.tvStok);
            stockSelectedView = itemView.findViewById(R.id.tvStokSel);
            buttonContainer = itemView.findViewById(R.id.cdBtn);
            buyButton = itemView.findViewById(R.id.btnBeli);
            plusButton = itemView.findViewById(R.id.btnPlus);
            minButton = itemView.findViewById(R.id.btnMin);
            editLayout = itemView.findViewById(R.id.llEdit);
            wholesaleLabel = itemView.findViewById(R.id.tvGrosir);
        }

        public final void addToCart(Item item) {
            // Adding goes ahead when the cart already belongs to this warehouse or when
            // selectedWarehouseId is 0L, the value treated here as no warehouse chosen yet.
            if (ScreenPause.selectedWarehouseId.equals(warehouseId) || ScreenPause.selectedWarehouseId.equals(0L)) {
                // Counts distinct ids before the add, so an empty cart gives 0 and, with one unit
                // after, handleCartState reports state 1.
                quantity = (long) ScreenPause.idMap.size();
                ScreenPause.selectedWarehouseId = warehouseId;
                // INVISIBLE keeps the buy button's space in the row while the edit controls take
                // over.
                buttonContainer.setVisibility(View.INVISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                ScreenPause.cartTotal += item.getHargaJual();
                ScreenPause.anakList.add(item.getItem());
                // The quantity is always set to 1, because onBindViewHolder shows the buy button
                // only for ids absent from idMap.
                ScreenPause.idMap.put(item.getItem().getId(), 1L);
                stockSelectedView.setText(String.valueOf(ScreenPause.idMap.get(item.getItem().getId())));
                handleCartState(quantity);

            } else if (!ScreenPause.selectedWarehouseId.equals(warehouseId) && ScreenPause.selectedWarehouseId != 0) {
                // Reached when the cart holds another warehouse's items; nothing changes unless
                // the user confirms.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Pemberitahuan");
                builder.setMessage("Tempat pemesanan barang anda berbeda dari sebelumnya. Apakah anda yakin untuk melanjutkan?");
                builder.setPositiveButton("Yakin",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //switch to this warehouse
                                //and clear both id and item list
                                ScreenPause.selectedWarehouseId = warehouseId;
                                ScreenPause.cartTotal = 0L;
                                ScreenPause.idMap.clear();
                                ScreenPause.anakList.clear();
                                quantity = (long) ScreenPause.anakList.size();
                                ScreenPause.idMap.put(item.getItem().getId(), 1L);
                                handleCartState(quantity);
                                // The id comes out again, so that the addToCart call that follows
                                // counts from an empty cart: it reports state 1 too, with the price.
                                ScreenPause.idMap.clear();

                                //call back addtocart
                                addToCart(item);

                            }
                        });
                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }

        /**
         * Called only from the plus button, which has already checked that the id is in idMap and
         * that one more unit stays within stock.
         */
        public final void incrementItem(Item item) {
            // The total before this unit, at least 1 here, so handleCartState below reports state
            // 2.
            quantity = getTotal();
            ScreenPause.anakList.add(item.getItem());
            // total_diff is the per-unit wholesale price: sale price minus wholesale discount.
            Long total_diff = item.getHargaJual() - item.getGrosirDiskon();

            if (ScreenPause.idMap.containsKey(item.getItem().getId())) {
                Long getQTY = ScreenPause.idMap.get(item.getItem().getId());
                ScreenPause.idMap.put(item.getItem().getId(), getQTY + 1L);
                // reaching the wholesale minimum reprices all units already in the cart
                if (ScreenPause.idMap.get(item.getItem().getId()).longValue() == item.getMinGrosir()) {
                    // Example: price 10000, discount 1000, minimum 3, two units counted at 20000;
                    // 20000 − 2×10000 + 2×9000 + 9000 = 27000, all three at 9000.
                    ScreenPause.cartTotal = (ScreenPause.cartTotal -
                            (((ScreenPause.idMap.get(item.getItem().getId())) - 1) * item.getHargaJual()));
                    ScreenPause.cartTotal = ScreenPause.cartTotal +
                            (((ScreenPause.idMap.get(item.getItem().getId())) - 1) * total_diff);
                    ScreenPause.cartTotal = ScreenPause.cartTotal + total_diff;
                } else {
                    // Above the minimum each new unit adds the wholesale price; below it, the full
                    // price. Only the exact-minimum case above reprices the earlier units.
                    ScreenPause.cartTotal += (ScreenPause.idMap.get(item.getItem().getId()) > item.getMinGrosir() ?
                            item.getHargaJual() - item.getGrosirDiskon() : item.getHargaJual());
                }

            } else {
                // Not reached from the plus button, since that button acts only for ids already in
                // the cart.
                ScreenPause.idMap.put(item.getItem().getId(), 1L);
                ScreenPause.cartTotal += item.getHargaJual();
            }

            handleCartState(quantity);
            stockSelectedView.setText(String.valueOf(ScreenPause.idMap.get(item.getItem().getId())));
            getTotal();
        }


        public final void decrementItem(Item item) {
            quantity = getTotal();
            // Null when the item is not in the cart; then nothing is removed, but handleCartState
            // still runs with the unchanged total.
            Long getQTY = ScreenPause.idMap.get(item.getItem().getId());
            Long total_diff = item.getHargaJual() - item.getGrosirDiskon();
            if (getQTY != null) {
                // one entry of anakList per unit: the unit taken off leaves it
                ScreenPause.anakList.remove(item.getItem());
                // Removing the last unit drops the entry and brings the buy button back, undoing
                // what addToCart showed.
                if (getQTY - 1 == 0) {
                    ScreenPause.idMap.remove(item.getItem().getId());
                    buttonContainer.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    ScreenPause.cartTotal = ScreenPause.cartTotal - item.getHargaJual();
                } else {
                    ScreenPause.idMap.put(item.getItem().getId(), getQTY - 1);
                    // dropping below the wholesale minimum reprices all remaining units at the normal price
                    if ((ScreenPause.idMap.get(item.getItem().getId()) + 1) == item.getMinGrosir())
                    {
                        // Example: three units at 9000 = 27000, minimum 3, price 10000; 27000 −
                        // 3×9000 + 3×10000 − 10000 = 20000, two units at full price.
                        ScreenPause.cartTotal = ScreenPause.cartTotal -
                                (((ScreenPause.idMap.get(item.getItem().getId())) + 1) * total_diff);
                        ScreenPause.cartTotal = ScreenPause.cartTotal +
                                (((ScreenPause.idMap.get(item.getItem().getId())) +1) * item.getHargaJual());
                        ScreenPause.cartTotal = ScreenPause.cartTotal - item.getHargaJual();
                    }
                    else
                    {
                        // Still at or above the minimum after removal, so the unit taken off was
                        // counted at the wholesale price; e.g. 4 → 3 subtracts 9000.
                        if ((ScreenPause.idMap.get(item.getItem().getId())) >= item.getMinGrosir())
                        {
                            ScreenPause.cartTotal = ScreenPause.cartTotal - total_diff;
                        }else {
                            ScreenPause.cartTotal = ScreenPause.cartTotal - item.getHargaJual();
                        }
                    }
                }
            }

            stockSelectedView.setText(String.valueOf(ScreenPause.idMap.get(item.getItem().getId())));
            // For example, a total going from 1 to 0 makes handleCartState report state 3.
            handleCartState(quantity);
            getTotal();
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Item item = items.get(position);


        // picasso is built once, from the first bound holder's context.
        if (picasso == null)
            picasso = new Picasso.Builder(holder.itemView.getContext()).build();

        // Holders are recycled, so both branches set both visibilities from idMap rather than
        // keeping what the previous item left.
        if (ScreenPause.idMap.containsKey(item.getItem().getId()))
        {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.buttonContainer.setVisibility(View.INVISIBLE);
            holder.stockSelectedView.setText(String.valueOf(ScreenPause.idMap.get(item.getItem().getId())));
        } else {
            holder.editLayout.setVisibility(View.GONE);
            holder.buttonContainer.setVisibility(View.VISIBLE);

        }
        holder.nameView.setText(item.getItem().getName());
        holder.priceView.setText(AppUtils.formatCurrency(item.getHargaJual()));
        // Stock shown here is also the limit the plus button checks against.
        holder.stockView.setText("Stok : " + item.getStok());

        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //----------- Tambah item didalam keranjang belanja----------------------------------------
                holder.addToCart(item);
            }
        });


        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus only acts when the item is in the cart and one more unit stays within
                // stock; e.g. stock 5 with 5 in the cart ignores the tap.
                if (ScreenPause.idMap.get(item.getItem().getId()) != null)
                {
                    if (ScreenPause.idMap.get(item.getItem().getId()) + 1 <= item.getStok())
                    {
                        holder.incrementItem(item);
                    }
                }
            }
        });

        holder.minButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus has no guard here; decrementItem itself ignores ids not in the cart.
                holder.decrementItem(item);
            }
        });

        RequestCreator image;
        // The image URL is the API base plus a fixed path plus the item id; the zoom screen below
        // gets the same URL.
        image = picasso.load(ApiClient.getBaseUrl() + "v1/list/item/image/" + item.getItem().getId());
        // Skipping the memory cache for reads and writes means each bind loads the image again.
        image.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        image.into(holder.image);

        holder.image.setOnClickListener(v -> {
            Intent intent = new Intent(context, ImageZoom.class);
            intent.putExtra("image_url_view", ApiClient.getBaseUrl() + "v1/list/item/image/" + item.getItem().getId());
            context.startActivity(intent);
        });

        // grosir label
        if (item.getGrosir()){
            holder.wholesaleLabel.setVisibility(View.VISIBLE);
            holder.wholesaleLabel.setText("Beli " + item.getMinGrosir() + " Lebih Murah...");
        } else {
            // INVISIBLE rather than GONE keeps row height the same whether or not the item has a
            // wholesale offer.
            holder.wholesaleLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    // sum of the quantities of all items in the cart
    public final long getTotal(){
        // An empty cart gives 0; the int sum is widened to long on return.
        int total = 0;
        for (Map.Entry<Long, Long> entry : ScreenPause.idMap.entrySet()) {
            Long key = entry.getKey();
            Long value = entry.getValue();
            total += value;
        }

        return total;
    }


    public final void handleCartState(Long quantity)
    {
        Log.e("ITEM", String.valueOf(quantity));
        // Needs the quantity from before the change and compares it with the current total; e.g. 0
        // before and 1 after gives state 1.
        if ((getTotal() == 1) && (quantity == 0)) {
            listener.onStateChanged(1);
            Log.e("Fragment", "POP UP");
        } else if ((getTotal() == 0) && (quantity == 1)) {
            listener.onStateChanged(3);
            Log.e("Fragment", "REFRESH");
        } else if ((getTotal() >= 1) && (quantity != 0)) {
            listener.onStateChanged(2);
            Log.e("Fragment", "HIDE");
        }

    }
}
