/*
 * Reports the outcome of a registration request back to DaftarJasaAct. Status true in a successful
 * response ends the screen with a result, and status false shows the server's error message. A
 * non-success HTTP code or a transport failure shows a connection error; a transport failure shows
 * it as a dialog.
 */
package app.jasa;

import android.content.Intent;
import android.util.Log;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.DaftarJasaAct;

import app.format.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DaftarJasaCallback implements Callback<Feedback<Void>> {
    public final DaftarJasaAct activity;

    public DaftarJasaCallback(DaftarJasaAct activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
        Log.e("Response",response.toString());
        if(response.isSuccessful()){
            if(response.body().isStatus()){
                Intent data = new Intent();
                // Result code 1 equals RESULT_FIRST_USER, not RESULT_OK (-1), so the calling
                // screen has to test for 1. The Intent carries no extras.
                activity.setResult(1, data);
                activity.finish();
            }else{
                AppUtils.showRequestError(activity,response.body().getErrorMessage());
            }
        }else{
            AppUtils.showConnectionError(activity);
        }
        // The save button is re-enabled on every outcome, onFailure() included, so the user can retry.
        activity.saveButton.setEnabled(true);
    }

    @Override
    public void onFailure(Call<Feedback<Void>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        activity.saveButton.setEnabled(true);
    }
}
