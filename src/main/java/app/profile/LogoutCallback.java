/*
 * Handles the server's reply to a logout request started from ProfileFragment's confirmation
 * dialog. A successful reply with a true status clears the in-memory user, notifies the host
 * through the fragment's listener, overwrites the first stored user row and dismisses the dialog.
 * Any other reply shows a connection error. Every path ends by clearing the fragment's
 * logoutInProgress flag and re-enabling the logout view, so the user can try again.
 */
package app.profile;

import android.content.DialogInterface;

import app.format.AppUtils;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.user.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutCallback implements Callback<Feedback<Void>> {

    public final DialogInterface dialog;
    public final List<com.cyrero.app.LocalData.database.User> users;
    public final ProfileFragment profileFragment;

    public LogoutCallback(ProfileFragment profileFragment, List<com.cyrero.app.LocalData.database.User> users, DialogInterface dialog) {
        this.profileFragment = profileFragment;
        this.users = users;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {

        if (response.isSuccessful()) {
            if (response.body().isStatus()) {

                MainActivity.user = new User();

                profileFragment.listener.onLogout();

                // Needs at least one row in the list loaded when the dialog opened. The stored
                // credentials are replaced with fixed literals; the row itself is not deleted.
                com.cyrero.app.LocalData.database.User login = users.get(0);
                login.setUsername("username");
                login.setPassword("password");

                profileFragment.daoSession.getUserDao().update(login);

                dialog.dismiss();
            } else {
                AppUtils.showConnectionError(profileFragment.getContext());
            }
        } else {
            AppUtils.showConnectionError(profileFragment.getContext());
        }

        profileFragment.logoutInProgress = false;
        profileFragment.logoutView.setEnabled(true);
    }

    @Override
    public void onFailure(Call<Feedback<Void>> call, Throwable t) {
        // A network failure shows the error as a dialog rather than the message used for a bad
        // reply.
        AppUtils.showConnectionErrorDialog(profileFragment.getContext());

        dialog.dismiss();

        profileFragment.logoutInProgress = false;
        profileFragment.logoutView.setEnabled(true);
    }
}
