/*
 * Reports the outcome of a package purchase back to the BeliPaket screen. A successful HTTP
 * response whose body status is true closes the screen, and status false shows the server's error
 * message. A non-success HTTP code shows a connection error, and a transport failure shows the
 * connection error dialog instead.
 */
package app.jasa;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Invoice;
import com.cyrero.app.Model.Jasa.BeliPaket;

import app.format.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ends a purchase request from BeliPaket. Every outcome, including onFailure(), clears the requesting flag
 * so that another purchase can be sent.
 */
public class BuyPackageCallback implements Callback<Feedback<Invoice>> {
    public final BeliPaket paket;

    public BuyPackageCallback(BeliPaket paket){
        this.paket=paket;
    }
    @Override
    public void onResponse(Call<Feedback<Invoice>> call, Response<Feedback<Invoice>> response) {
        if(response.isSuccessful()){
            if(response.body().isStatus()){
                paket.finish();
            }else {
                AppUtils.showRequestError(this.paket,response.body().getErrorMessage());
            }
        }else{
            AppUtils.showConnectionError(this.paket);
        }
        // The flag is cleared after finish() too, so it is reset on every response branch.
        this.paket.requesting = false;
    }

    @Override
    public void onFailure(Call<Feedback<Invoice>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(this.paket);
        this.paket.requesting = false;
    }
}
