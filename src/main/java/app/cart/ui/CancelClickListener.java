/*
 * Closes the dialog whose button was pressed, then looks up btnPesan on the CheckOut activity it
 * was given and sets that button enabled.
 */
package app.cart.ui;

import android.content.DialogInterface;

import com.cyrero.app.Model.Belanja.CheckOut;
import com.cyrero.app.R;

/**
 * "Batalkan" of CheckOut's payment-notice dialog: closes the dialog and enables the order button again.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity is kept so that onClick can reach its views after the dialog is gone.
     */
    public CancelClickListener(CheckOut checkOut) {
        this.checkOut = checkOut;
    }

    public final CheckOut checkOut;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        checkOut.findViewById(R.id.btnPesan).setEnabled(true);
    }
}
