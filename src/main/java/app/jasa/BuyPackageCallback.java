package app.jasa;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Invoice;
import com.cyrero.app.Model.Jasa.BeliPaket;

import app.format.AppUtils;
import l.b_2;
import l.d_2;
import l.r;

/**
 * Ends a purchase request from BeliPaket. Every outcome, including b(), clears the requesting flag
 * so that another purchase can be sent.
 */
public class BuyPackageCallback implements d_2<Feedback<Invoice>> {
    public final BeliPaket paket;

    public BuyPackageCallback(BeliPaket paket){
        this.paket=paket;
    }
    @Override
    public void a(b_2<Feedback<Invoice>> call, r<Feedback<Invoice>> response) {
        if(response.d()){
            if(response.a().isStatus()){
                // The server accepted the purchase, so the screen closes.
                paket.finish();
            }else {
                AppUtils.showRequestError(this.paket,response.a().getErrorMessage());
            }
        }else{
            AppUtils.showConnectionError(this.paket);
        }
        BeliPaket.setRequesting(this.paket, false);
    }

    @Override
    public void b(b_2<Feedback<Invoice>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(this.paket);
        BeliPaket.setRequesting(this.paket, false);
    }
}
