/*
 * Handles the first step of a password reset. When the server confirms and returns the account's
 * phone number as a String, the number is kept on the ForgetPassword screen and ValidatePhone is
 * started with it under the "telp" extra and request code 1. Any other reply, including a refused
 * status or a non-String value, shows nothing, and the next button is re-enabled on every outcome.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;

import app.format.AppUtils;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ForgetPassword;
import com.cyrero.app.ValidatePhone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordCallback implements Callback<Feedback> {

    public final ForgetPassword activity;

    public ForgetPasswordCallback(ForgetPassword forgetPassword) {
        activity = forgetPassword;
    }

    @Override
    public void onResponse(Call<Feedback> call, Response<Feedback> response) {
        if (response.isSuccessful()) {
            if (response.body().isStatus() && response.body().getValue() instanceof String) {
                activity.phoneNumber = (String) response.body().getValue();
                final Intent intent = new Intent(activity, ValidatePhone.class);
                intent.putExtra("telp", activity.phoneNumber);
                activity.startActivityForResult(intent, 1);
            }
        }
        activity.nextButton.setEnabled(true);
    }

    @Override
    public void onFailure(Call<Feedback> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        Log.e("Reset", String.valueOf(t.getMessage()));
        activity.nextButton.setEnabled(true);
    }


}
