/*
 * Finishes a password reset once the server accepts the new password. The returned user becomes
 * the app-wide current user. The phone number and a BCrypt hash of the new password go into local
 * user row 1, and the API credentials switch to the new password. The reset screen then closes
 * together with the Login and ForgetPassword screens held in static fields. A refusal shows the
 * server's message, and every outcome re-enables the save button.
 */
package app.callback;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.Login;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.Profil.Changer.ChangeForgetPassword;
import com.cyrero.app.Profil.Changer.ForgetPassword;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeForgetPasswordCallback implements Callback<Feedback<User>> {

    /**
     * The screen that sent the request; its password field supplies the new password and its
     * daoSession the local store.
     */
    public final ChangeForgetPassword activity;

    public ChangeForgetPasswordCallback(ChangeForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Feedback<User>> call, Response<Feedback<User>> response) {
        if (response.isSuccessful()) {
            if (response.body().isStatus()) {
                MainActivity.user = response.body().getValue();

                // Row 1 holds the saved login; when no such row exists it is inserted, otherwise
                // the same row is overwritten.
                com.cyrero.app.LocalData.database.User user = activity.daoSession.getUserDao().load(1L);

                if (user == null) {
                    user = new com.cyrero.app.LocalData.database.User(MainActivity.user.getTelp(),
                            AppUtils.hashPassword(activity.password));
                    activity.daoSession.insert(user);
                }else {
                    user.setUsername(MainActivity.user.getTelp());
                    user.setPassword(AppUtils.hashPassword(activity.password));
                    activity.daoSession.getUserDao().update(user);
                }
                // The plain password goes to ApiClient, which builds the Basic auth header from it
                // on the next createRetrofit.
                ApiClient.setCredentials(MainActivity.user.getTelp(), activity.password);

                activity.finish();
                // Login.activity and ForgetPassword.currentActivity must still be set here, or
                // these calls throw NullPointerException.
                Login.activity.finish();
                ForgetPassword.currentActivity.finish();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle("Permintaan Gagal");
                builder.setMessage(response.body().getErrorMessage());
                builder.setNeutralButton("OK", (dialog, which) -> dialog.cancel());
                builder.show();
            }
        }
        // A non-2xx reply shows nothing and only re-enables the button.
        activity.btnSave.setEnabled(true);
    }

    @Override
    public void onFailure(Call<Feedback<User>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        Log.e("Response", t.toString());
        activity.btnSave.setEnabled(true);
    }
}
