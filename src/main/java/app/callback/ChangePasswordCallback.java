/*
 * Applies a confirmed password change: on the server's success flag it switches the API
 * credentials to the new password, stores that password in local user row 1 and closes the
 * ChangePassword screen. A refused request shows the server's message, and a non-2xx reply or a
 * network failure shows the connection dialog. The submitting flag is cleared on every path.
 */
package app.callback;

import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ChangePassword;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordCallback implements Callback<Feedback<Void>> {

    public final ChangePassword activity;

    public ChangePasswordCallback(ChangePassword activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
        if (response.isSuccessful()) {
            if (response.body().isStatus()) {
                // the new password signs the next calls and, in row 1 as Login keeps it, the next start
                ApiClient.setCredentials(ApiClient.username, activity.password);
                DaoSession daoSession = DatabaseSessionFactory.createSession(activity);
                // Relies on row 1 existing; load returns null otherwise and setPassword would
                // throw.
                User login = daoSession.getUserDao().load(1L);
                login.setPassword(activity.password);
                daoSession.getUserDao().update(login);
                activity.finish();
            } else {
                AppUtils.showRequestError(activity, response.body().getErrorMessage());
            }
        }else {
            AppUtils.showConnectionError(activity);
        }
        // Cleared after every reply so another submit can start.
        activity.submitting = false;
    }

    @Override
    public void onFailure(Call<Feedback<Void>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        activity.submitting = false;
    }
}
