package app.callback;

import app.format.AppUtils;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ChangePassword;

import l.b_2;
import l.d_2;
import l.r;

public class ChangePasswordCallback implements d_2<Feedback<Void>> {

    public final ChangePassword activity;

    public ChangePasswordCallback(ChangePassword activity) {
        this.activity = activity;
    }

    @Override
    public void a(b_2<Feedback<Void>> call, r<Feedback<Void>> response) {
        if (response.d()) {
            if (response.a().isStatus()) {
                activity.finish();
            } else {
                AppUtils.showRequestError(activity, response.a().getErrorMessage());
            }
        }else {
            AppUtils.showConnectionError(activity);
        }
        ChangePassword.setSubmitting(activity, false);
    }

    @Override
    public void b(b_2<Feedback<Void>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        ChangePassword.setSubmitting(activity, false);
    }
}
