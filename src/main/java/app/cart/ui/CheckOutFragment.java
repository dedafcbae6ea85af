/*
 * Inflates fragment_check_out and, once the view exists, looks up the count, total and button
 * views. It fills them from the long arguments and makes the button start the CheckOut activity.
 * bindValues writes into the views found in onViewCreated, so it works only after that point.
 * Being public, it can be called again later to refresh the bar with new figures.
 */
package app.cart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.format.AppUtils;

import com.cyrero.app.Model.Belanja.CheckOut;
import com.cyrero.app.R;

/**
 * Cart bar shown in llfrag of the shop screens: the item count and total from the arguments
 * "jumlah" and "duit", and a button that opens CheckOut.
 */
public class CheckOutFragment extends Fragment {

    public TextView jumlahView;
    public TextView duitView;
    public Button checkOutButton;

    public interface OnFragmentInteractionListener {
    }

    public static CheckOutFragment newInstance() {
        return new CheckOutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        jumlahView = view.findViewById(R.id.tvJumlahItem);
        duitView = view.findViewById(R.id.tvDuit);
        checkOutButton = view.findViewById(R.id.btnCheckOut);

        // Bundle.getLong returns 0 for a key that is absent, so a missing count or total shows as
        // zero rather than failing.
        bindValues(getArguments().getLong("jumlah"), getArguments().getLong("duit"));

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the fragment is attached, getContext is its host activity, which starts
                // CheckOut.
                Intent intent = new Intent(CheckOutFragment.this.getContext(), CheckOut.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Example: jumlah 3 shows "3 Item", and the total goes through AppUtils.formatCurrency for
     * display.
     */
    public void bindValues(Long jumlah, Long duit) {
        jumlahView.setText(jumlah + " Item");
        duitView.setText(AppUtils.formatCurrency(duit));
    }
}
