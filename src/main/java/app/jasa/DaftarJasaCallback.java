package app.jasa;

import android.content.Intent;
import android.util.Log;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.DaftarJasaAct;

import app.format.AppUtils;
import l.b_2;
import l.d_2;
import l.r;

public class DaftarJasaCallback implements d_2<Feedback<Void>> {
    public final DaftarJasaAct activity;

    public DaftarJasaCallback(DaftarJasaAct activity){
        this.activity = activity;
    }

    @Override
    public void a(b_2<Feedback<Void>> call, r<Feedback<Void>> response) {
        Log.e("Response",response.toString());
        if(response.d()){
            if(response.a().isStatus()){
                Intent data = new Intent();
                // Result code 1 with an empty Intent tells the caller that the jasa was saved.
                activity.setResult(1, data);
                activity.finish();
            }else{
                AppUtils.showRequestError(activity,response.a().getErrorMessage());
            }
        }else{
            AppUtils.showConnectionError(activity);
        }
        // The save button is re-enabled on every outcome, b() included, so the user can retry.
        DaftarJasaAct.getSaveButton(activity).setEnabled(true);
    }

    @Override
    public void b(b_2<Feedback<Void>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        DaftarJasaAct.getSaveButton(activity).setEnabled(true);
    }
}
