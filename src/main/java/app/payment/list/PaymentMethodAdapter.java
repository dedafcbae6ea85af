/*
 * Shows payment methods as rows with an icon and a name, inflated from list_img_nama. Tapping a
 * method whose id is 5 or 6, the ids PaymentData gives BRI and BCA, opens Tutorial with the id and
 * name as extras. Any other method only shows a long toast.
 */
package app.payment.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.Model.Bayar.Tutorial;
import com.cyrero.app.R;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.MethodViewHolder> {

    /**
     * Captured from the parent in onCreateViewHolder, so it is set before any bind. The toast in
     * the click listener uses it.
     */
    public Context context;
    public List<PaymentOption> items;

    public PaymentMethodAdapter(List<PaymentOption> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PaymentMethodAdapter.MethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_img_nama, parent, false);
        context = parent.getContext();
        return new MethodViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentMethodAdapter.MethodViewHolder holder, final int position) {

        final PaymentOption option = items.get(position);

        holder.label.setText(option.getName());
        holder.icon.setImageResource(option.getIconRes());
        // FIT_XY stretches the icon to fill its view and ignores the icon's aspect ratio.
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getType() holds the method id set by PaymentData.getMethodsByType. Ids 5 and 6
                // are the only ones with entries in PaymentData.guideTypes.
                if (option.getType() == 5 || option.getType() == 6) {
                    Intent i = new Intent(v.getContext(), Tutorial.class);
                    i.putExtra("metode", option.getType());
                    i.putExtra("nama_metode", option.getName());
                    v.getContext().startActivity(i);
                } else {
                    Toast.makeText(context, "Segera Hadir", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public class MethodViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView icon;

        public MethodViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tvWh);
            icon = view.findViewById(R.id.imgToko);
        }
    }
}
