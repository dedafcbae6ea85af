/*
 * Asks for a four-digit PIN in a dialog and checks it with the server before letting the host go
 * on. Once the entry reaches four characters, the title and the entry hide behind a progress bar
 * and cekPin is sent with the current user's id and a BCrypt hash of the PIN. The reply arrives on
 * the main thread, where a confirmed PIN dismisses the dialog and calls the host's onPinVerified.
 */
package app.format;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.PinEntry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinFragment extends androidx.fragment.app.DialogFragment {

    public PinEntry pinEntry;
    public ProgressBar progressBar;
    public TextView titleView;

    /**
     * Built in onViewCreated from createRetrofit, so it carries whatever credentials ApiClient
     * held at that moment.
     */
    public ApiInterface apiService;
    public Listener listener;

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface Listener {
        void onPinVerified();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        pinEntry = view.findViewById(R.id.edtPin);
        progressBar = view.findViewById(R.id.pBar);
        titleView = view.findViewById(R.id.title);

        progressBar.setVisibility(View.GONE);

        pinEntry.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Fires when the fourth character arrives and shorter input waits; the views are
                // then hidden, so no more digits can be typed while the request runs.
                if (s.length() == 4) {
                    titleView.setVisibility(View.INVISIBLE);
                    pinEntry.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    apiService.cekPin(MainActivity.user.getId(), AppUtils.hashPassword(s.toString())).enqueue(new Callback<Feedback<Boolean>>() {

                        @Override
                        public void onResponse(Call<Feedback<Boolean>> call, Response<Feedback<Boolean>> response) {
                            if (response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    // A value of true means the PIN matched; false leaves the
                                    // dialog open with a toast so the user can try again.
                                    if (response.body().getValue()) {
                                        // Dismissed before the callback so the host can move on
                                        // without the dialog on screen.
                                        dismiss();
                                        listener.onPinVerified();
                                    } else {
                                        Toast.makeText(PinFragment.this.getContext(), "Verifikasi pin anda gagal, harap coba lagi", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtils.showRequestError(PinFragment.this.getContext(), response.body().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(PinFragment.this.getContext());
                            }

                            // The views come back on every outcome, including after dismissal, so
                            // a retry starts from the normal layout.
                            titleView.setVisibility(View.VISIBLE);
                            pinEntry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<Feedback<Boolean>> call, Throwable t) {
                            AppUtils.showConnectionError(PinFragment.this.getContext());

                            titleView.setVisibility(View.VISIBLE);
                            pinEntry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    /** Closed without a PIN (Back): the order button that opened this dialog takes taps again. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Requires the host layout to contain btnPesan; otherwise findViewById returns null and
        // this line throws.
        getActivity().findViewById(R.id.btnPesan).setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_dialog_fragment, container, false);
    }

}
