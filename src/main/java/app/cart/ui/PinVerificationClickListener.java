/*
 * When the dialog button is pressed, builds a new PinFragment and shows it on the CheckOut
 * activity's support fragment manager under the tag "fragment_pin_verification".
 */
package app.cart.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.format.PinFragment;

import com.cyrero.app.Model.Belanja.CheckOut;

/**
 * "Lanjutkan" of CheckOut's payment-notice dialog: opens the same PIN dialog as the path without
 * a notice. A verified PIN reaches CheckOut through PinFragment.Listener.
 */
public class PinVerificationClickListener implements DialogInterface.OnClickListener {
    public PinVerificationClickListener(CheckOut checkOut) {
        this.checkOut = checkOut;
    }

    public final CheckOut checkOut;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the activity's fragment manager, so the PIN dialog belongs to CheckOut rather than
        // to any fragment.
        FragmentManager fm = checkOut.getSupportFragmentManager();

        PinFragment alertDialog = new PinFragment();
        alertDialog.show(fm, "fragment_pin_verification");
    }
}
