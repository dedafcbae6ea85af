package app.callback;

import android.util.Log;

import b.b.k.a_2;

import app.format.AppUtils;

import com.cyrero.app.Login;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.user.User;
import com.cyrero.app.Profil.Changer.ChangeForgetPassword;
import com.cyrero.app.Profil.Changer.ForgetPassword;

import l.b_2;
import l.d_2;
import l.r;

public class ChangeForgetPasswordCallback implements d_2<Feedback<User>> {

    public final ChangeForgetPassword activity;

    public ChangeForgetPasswordCallback(ChangeForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void a(b_2<Feedback<User>> call, r<Feedback<User>> response) {
        if (response.d()) {
            if (response.a().isStatus()) {
                MainActivity.user = response.a().getValue();

                com.cyrero.app.LocalData.database.User user = ChangeForgetPassword.getDaoSession(activity).getUserDao().load( 1l);

                if (user == null) {
                    user = new com.cyrero.app.LocalData.database.User(MainActivity.user.getTelp(),
                            AppUtils.hashPassword(ChangeForgetPassword.getPassword(activity)));
                    ChangeForgetPassword.getDaoSession(activity).insert(user);
                }else {
                    user.setUsername(MainActivity.user.getTelp());
                    user.setPassword(AppUtils.hashPassword(ChangeForgetPassword.getPassword(activity)));
                    ChangeForgetPassword.getDaoSession(activity).getUserDao().update(user);
                }

                activity.finish();
                Login.currentActivity.finish();
                ForgetPassword.currentInstance.finish();
            }else {
                a_2.a_3 builder = new a_2.a_3(activity);
                builder.d(false);
                builder.n("Permintaan Gagal");
                builder.h(response.a().getErrorMessage());
                builder.j("OK", (dialog, which) -> dialog.cancel());
                builder.o();
            }
        }
        ChangeForgetPassword.getSaveButton(activity).setEnabled(true);
    }

    @Override
    public void b(b_2<Feedback<User>> call, Throwable t) {
        AppUtils.showConnectionErrorDialog(activity);
        Log.e("Response", t.toString());
        ChangeForgetPassword.getSaveButton(activity).setEnabled(true);
    }
}
