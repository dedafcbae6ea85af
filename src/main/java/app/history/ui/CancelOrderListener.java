/*
 * Cancels the order shown on a DetailsPage when the dialog button is clicked, then reacts to the
 * server's answer. The page's cancel button is disabled while the request runs and re-enabled on
 * every outcome. A successful response with status true closes the page and shows a toast, and
 * status false shows the server's error message. A non-2xx response or a failed call shows a
 * connection error.
 */
package app.history.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.format.AppUtils;

import com.cyrero.app.History.DetailsPage;
import com.cyrero.app.Model.Feedback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelOrderListener implements DialogInterface.OnClickListener {
    public CancelOrderListener(DetailsPage detailsPage) {
        page = detailsPage;
    }

    public final DetailsPage page;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Disabling first keeps a second tap from sending another cancel request while this one is
        // still pending.
        page.cancelButton.setEnabled(false);
        page.apiInterface.setCancelOrder(page.orderId).enqueue(new Callback<Feedback<Boolean>>() {
            @Override
            public void onResponse(Call<Feedback<Boolean>> call, Response<Feedback<Boolean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        page.finish();
                        Toast.makeText(page, "Sukses Membatalkan Pesanan", Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtils.showRequestError(page, response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(page);
                }
                // Runs after the finish() call too, so the button is re-enabled on each response
                // path.
                page.cancelButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Feedback<Boolean>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(page);
                page.cancelButton.setEnabled(true);
            }
        });
    }
}
