/*
 * Dialog offering the two ways into an account: its login and register buttons each start the
 * matching Login or Register activity and then close the dialog. newInstance is the factory that
 * puts a title argument into the fragment's bundle. The window title bar is removed so only the
 * inflated layout shows.
 */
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

public class LoginRegisterFragment extends androidx.fragment.app.DialogFragment {

    public Button loginButton;
    public Button registerButton;

    public static LoginRegisterFragment newInstance(String title) {
        LoginRegisterFragment fragment = new LoginRegisterFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerButton = view.findViewById(R.id.btnDaftar);
        loginButton = view.findViewById(R.id.btnMasuk);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button launches its screen first and then dismisses, so the dialog is gone
                // when the user returns.
                Intent intent = new Intent(LoginRegisterFragment.this.getContext(), Login.class);
                startActivity(intent);
                dismiss();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginRegisterFragment.this.getContext(), Register.class);
                startActivity(intent);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_login_register, container, false);
        return view;
    }
}
