/*
 * Profile screen that shows the user's name and the app version. It links to screens for changing
 * the PIN, password and profile, to the ListJasa screen and to an external chat link. When the
 * view is created it opens a database session and asks the server through cekJasa whether to show
 * the jasa entry and which label it gets. Logout goes through a confirmation dialog; confirming
 * sends the logout request, and LogoutCallback finishes the work using this fragment's public
 * daoSession, listener, logoutInProgress and logoutView.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.network.ApiClient;

import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.ListJasa;
import com.cyrero.app.Profil.Changer.ChangePassword;
import com.cyrero.app.Profil.Changer.ChangePin;
import com.cyrero.app.Profil.Changer.UserProfile;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stops a second logout dialog or request from starting. It is set when the dialog opens and
     * cleared by the negative button, by cancelling, or by LogoutCallback.
     */
    public boolean logoutInProgress = false;

    public TextView versionView;
    public TextView nameView;
    public TextView passwordView;
    public TextView pinView;
    public TextView aboutView;
    public TextView profileView;
    public TextView jasaView;
    public TextView logoutView;
    public TextView contactView;


    public DaoSession daoSession = null;

    /**
     * Replaced with a fresh Retrofit service on each jasa check and on each confirmed logout.
     */
    public ApiInterface apiService;

    public LogoutListener listener = null;

    /**
     * Runs asynchronously. Both callbacks return early once the fragment is no longer added, so
     * they never touch the views or context of a detached fragment.
     */
    public final void checkJasaStatus() {

        apiService = ApiClient.createRetrofit().create(ApiInterface.class);

        Call<Feedback<Boolean>> call = apiService.cekJasa();

        call.enqueue(new Callback<Feedback<Boolean>>() {
            @Override
            public void onResponse(Call<Feedback<Boolean>> call, Response<Feedback<Boolean>> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // An HTTP success still carries a status flag. Only a true status shows the
                    // entry, and its boolean value picks one of the two labels.
                    if (response.body().isStatus()) {
                        jasaView.setVisibility(View.VISIBLE);

                        String text = response.body().getValue() ? "Cabinet Jasa" : "Daftarkan Jasa";
                        jasaView.setText(text);
                    } else {
                        AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(getContext());
                }
            }

            @Override
            public void onFailure(Call<Feedback<Boolean>> call, Throwable t) {
                if (!isAdded()) return;
                // On failure the entry is hidden, even though onCreateView made it visible before
                // the call.
                jasaView.setVisibility(View.GONE);

                AppUtils.showConnectionErrorDialog(getContext());
            }
        });
    }

    public ProfileFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws when the context lacks FragmentInteractionListener. The context is then cast to
        // LogoutListener, which throws ClassCastException if it does not implement that interface
        // as well.
        if (context instanceof FragmentInteractionListener) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        this.listener = (LogoutListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_profil, container, false);

        aboutView = v.findViewById(R.id.tvAboutUs);
        contactView = v.findViewById(R.id.tvContact);
        jasaView = v.findViewById(R.id.tvJasaku);
        nameView = v.findViewById(R.id.tvNama);
        passwordView = v.findViewById(R.id.tvPass);
        pinView = v.findViewById(R.id.tvPin);
        profileView = v.findViewById(R.id.tvProfil);
        versionView = v.findViewById(R.id.tvVer);

        jasaView.setVisibility(View.VISIBLE);

        logoutView = v.findViewById(R.id.tvLogout);

        // Created here because both the logout click and LogoutCallback read the stored users
        // through daoSession.
        daoSession = DatabaseSessionFactory.createSession(getContext());

        checkJasaStatus();

        aboutView.setVisibility(View.GONE);

        contactView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+620000000000"));

            try {
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(getContext(), "Gagal membuka whatsapp", Toast.LENGTH_SHORT).show();
            }
        });

        // Reads the static MainActivity.user, which LogoutCallback replaces with an empty User on
        // logout.
        nameView.setText(MainActivity.user.getNama());

        String version = "";

        try {
            // Looks up this app's own package. On NameNotFoundException the label shows only the
            // prefix followed by an empty version.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView.setText("Ver. " + version);

        jasaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent listJasaItent = new Intent(getContext(), ListJasa.class);

                startActivity(listJasaItent);
            }
        });

        pinView.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), ChangePin.class))
        );

        passwordView.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), ChangePassword.class))
        );

        profileView.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), UserProfile.class))
        );

        logoutView.setOnClickListener(view -> {

            if (!logoutInProgress) {

                this.logoutInProgress = true;

                // Loaded when the dialog opens, so the request and the callback both use the rows
                // as they were at that moment.
                List<User> users = daoSession.getUserDao().loadAll();

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Keluar");
                builder.setMessage("Apakah anda yakin ingin keluar?");
                builder.setPositiveButton("Ya", (dialog, which) -> {

                    // Disabled only after the user confirms; LogoutCallback re-enables it when the
                    // reply or the failure arrives.
                    logoutView.setEnabled(false);

                    apiService = ApiClient.createRetrofit().create(ApiInterface.class);

                    // Sends the password of the second stored row when there is more than one row,
                    // otherwise null. For example, a single stored row sends null.
                    Call<Feedback<Void>> call = apiService.logout(users.size() > 1 ? users.get(1).getPassword() : null);

                    call.enqueue(new LogoutCallback(this, users, dialog));
                });

                builder.setNegativeButton("Tidak", (dialog, which) -> {
                    dialog.dismiss();
                    logoutView.setEnabled(true);
                    logoutInProgress = false;
                });

                // Dismissing with back or a tap outside clears the flag. The view was never
                // disabled on this path, so nothing else needs undoing.
                builder.setOnCancelListener(dialog -> logoutInProgress = false);

                builder.show();
            } else {

                // While a dialog or request is pending, further taps only show a toast.
                Toast.makeText(getContext(), "Sedang Memproses Permintaan...", Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // The host activity must implement this; checked in onAttach.
    public interface FragmentInteractionListener {
    }

    public interface LogoutListener {
        public void onLogout();
    }
}
