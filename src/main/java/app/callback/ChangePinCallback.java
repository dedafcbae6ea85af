package app.callback;

import app.format.AppUtils;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ChangePin;

import l.b_2;
import l.d_2;
import l.r;

public class ChangePinCallback implements d_2<Feedback<Void>> {

    public final ChangePin activity;

    public ChangePinCallback(ChangePin pin) {
        activity = pin;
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
        ChangePin.setSubmitting(activity, false);
    }

    @Override
    public void b(b_2<Feedback<Void>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        ChangePin.setSubmitting(activity, false);
    }
}
