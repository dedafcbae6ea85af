/*
 * Closes the dialog by cancelling it when its button is clicked; the DetailsPage passed in is not
 * kept.
 */
package app.history.ui;

import android.content.DialogInterface;

import com.cyrero.app.History.DetailsPage;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(DetailsPage detailsPage) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
