/*
 * Handles the server reply to a PIN change: the success flag closes the ChangePin screen, a
 * refusal shows the server's error text, and a non-2xx reply or a network failure shows the
 * connection dialog. The submitting flag is reset on every outcome so the form can be sent again.
 */
package app.callback;

import app.format.AppUtils;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ChangePin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePinCallback implements Callback<Feedback<Void>> {

    public final ChangePin activity;

    public ChangePinCallback(ChangePin changePin) {
        activity = changePin;
    }

    @Override
    public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
        if (response.isSuccessful()) {
            if (response.body().isStatus()) {
                activity.finish();
            } else {
                AppUtils.showRequestError(activity, response.body().getErrorMessage());
            }
        }else {
            AppUtils.showConnectionError(activity);
        }
        activity.submitting = false;
    }

    @Override
    public void onFailure(Call<Feedback<Void>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        activity.submitting = false;
    }
}
