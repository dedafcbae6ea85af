package app.cart.ui;

import android.content.DialogInterface;

import com.cyrero.app.Model.Belanja.CheckOut;

/**
 * "Batalkan" of CheckOut's payment-notice dialog: closes the dialog and does nothing else.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(CheckOut checkOut) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
