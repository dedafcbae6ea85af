package app.callback;

import android.content.Intent;
import android.util.Log;

import app.format.AppUtils;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Profil.Changer.ForgetPassword;
import com.cyrero.app.ValidatePhone;

import l.b_2;
import l.d_2;
import l.r;

public class ForgetPasswordCallback implements d_2<Feedback> {

    public final ForgetPassword activity;

    public ForgetPasswordCallback(ForgetPassword password) {
        activity = password;
    }

    @Override
    public void a(b_2<Feedback> call, r<Feedback> response) {
        if (response.d()) {
            if (response.a().isStatus()) {
                ForgetPassword.setPhone(activity, (String) response.a().getValue());
                final Intent intent = new Intent(activity, ValidatePhone.class);
                intent.putExtra("telp", activity.phoneNumber);
                activity.startActivityForResult(intent, 1);
            }
        }
        ForgetPassword.getSubmitButton(activity).setEnabled(true);
    }

    @Override
    public void b(b_2<Feedback> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        Log.e("Reset", t.getMessage());
        ForgetPassword.getSubmitButton(activity).setEnabled(true);
    }


}
