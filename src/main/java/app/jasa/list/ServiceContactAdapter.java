/*
 * Lists ServiceContact entries as collapsible rows. Tapping a row flips the contact's expanded
 * flag and rebinds that row, so populate shows or hides the detail section. Each row also has a
 * dial button that opens the dialer with the contact's number, and a location button that asks the
 * Maps app to navigate to the contact's coordinates. The expanded state lives on the model objects
 * rather than the holders, so it survives view recycling.
 */
package app.jasa.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.R;
import com.cyrero.app.SupportRes.SquareButtonHeight;

import java.util.List;

public class ServiceContactAdapter extends RecyclerView.Adapter<ServiceContactAdapter.ServiceContactHolder> {

    public List<ServiceContact> items = null;
    public Context context = null;

    public ServiceContactAdapter(List<ServiceContact> contacts,
                                 Context context) {
        this.items = contacts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ServiceContactHolder serviceContactHolder, final int position) {
        ServiceContact contact = this.items.get(position);

        serviceContactHolder.populate(contact);

        serviceContactHolder.itemView.setOnClickListener(view -> {
            contact.setExpanded(!contact.isExpanded());
            // Only this row is rebound; populate then reads the new flag and sets the detail
            // layout's visibility.
            ServiceContactAdapter.this.notifyItemChanged(position);
        });

        serviceContactHolder.phoneButton.setOnClickListener(view -> {
            String phone = contact.getPhone();

            // ACTION_DIAL only puts the number into the dialer, so no call permission is needed. A
            // null phone turns into the text tel:null through string concatenation.
            Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));

            context.startActivity(in);
        });

        serviceContactHolder.locationButton.setOnClickListener(view -> {

            try {
                // Latitude and longitude are joined unchanged as lat,lng, for example -6.2 and
                // 106.8 give q=-6.2,106.8. The strings are not validated.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + contact.getLatitude() + "," + contact.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Pinning the package makes startActivity throw ActivityNotFoundException when
                // that app is missing, and the catch below turns that into a toast.
                mapIntent.setPackage("com.google.android.apps.maps");

                context.startActivity(mapIntent);
            } catch (Exception ex) {
                Toast.makeText(context, "Cannot Start Google Maps", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ServiceContactHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(
                viewGroup.getContext()).inflate(
                R.layout.list_item_collapse, viewGroup, false);

        return new ServiceContactHolder(v);
    }

    public static class ServiceContactHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView addressView;
        public SquareButtonHeight locationButton;
        public TextView phoneView;
        public SquareButtonHeight phoneButton;
        public View detailLayout;

        public ServiceContactHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvnamaItem);
            phoneView = itemView.findViewById(R.id.tvNoTelp);
            addressView = itemView.findViewById(R.id.tvAlamat);
            locationButton = itemView.findViewById(R.id.btnpLocation);
            phoneButton = itemView.findViewById(R.id.btnTelp);
            detailLayout = itemView.findViewById(R.id.llDetail);
        }

        /**
         * Sets every view from the model on each bind, because a recycled holder still shows the
         * previous contact's text and visibility.
         */
        public final void populate(ServiceContact contact) {

            boolean expanded = contact.isExpanded();

            detailLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);

            nameView.setText(contact.getName());

            phoneView.setText(contact.getPhone());

            addressView.setText(contact.getAddress());
        }
    }

}
