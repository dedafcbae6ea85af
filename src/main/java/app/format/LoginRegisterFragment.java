package app.format;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.cyrero.app.Login;
import com.cyrero.app.R;
import com.cyrero.app.Register;

public class LoginRegisterFragment extends b.l.a.c_2 {

    public Button loginButton;
    public Button registerButton;

    public static LoginRegisterFragment newInstance(String title) {
        LoginRegisterFragment fragment = new LoginRegisterFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.n1(args);
        return fragment;
    }

    @Override
    public void G0(View view, Bundle savedInstanceState) {
        super.G0(view, savedInstanceState);

        registerButton = view.findViewById(R.id.btnDaftar);
        loginButton = view.findViewById(R.id.btnMasuk);

        z1().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginRegisterFragment.this.s(), Login.class);
                t1(intent);
                x1();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginRegisterFragment.this.s(), Register.class);
                t1(intent);
                x1();
            }
        });
    }

    @Override
    public View l0(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_register, container, false);
        return view;
    }
}
