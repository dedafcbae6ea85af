package app.format;

import android.content.Context;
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

import l.b_2;
import l.d_2;
import l.r;

public class PinFragment extends b.l.a.c_2 {

    public PinEntry pinEntry;
    public ProgressBar progressBar;
    public TextView titleView;

    public ApiInterface apiService;
    public Listener listener;

    public interface Listener {
        void onPinVerified();
    }

    @Override
    public void G0(View view, Bundle savedInstanceState) {
        super.G0(view, savedInstanceState);

        z1().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        apiService = ApiClient.createRetrofit().b(ApiInterface.class);
        pinEntry = (PinEntry) view.findViewById(R.id.edtPin);
        progressBar = view.findViewById(R.id.pBar);
        titleView = view.findViewById(R.id.title);

        progressBar.setVisibility(View.GONE);

        pinEntry.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.length() == 4) {
                    titleView.setVisibility(View.INVISIBLE);
                    pinEntry.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    apiService.cekPin(MainActivity.user.getId(), AppUtils.hashPassword(s.toString())).X(new d_2<Feedback<Boolean>>() {

                        @Override
                        public void a(b_2<Feedback<Boolean>> call, r<Feedback<Boolean>> response) {
                            if (response.d()) {
                                if (response.a().isStatus()) {
                                    if (response.a().getValue()) {
                                        x1();
                                        listener.onPinVerified();
                                    } else {
                                        Toast.makeText(PinFragment.this.s(), "Verifikasi pin anda gagal, harap coba lagi", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtils.showRequestError(PinFragment.this.s(), response.a().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(PinFragment.this.s());
                            }

                            titleView.setVisibility(View.VISIBLE);
                            pinEntry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void b(b_2<Feedback<Boolean>> call, Throwable t) {
                            AppUtils.showConnectionError(PinFragment.this.s());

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

    @Override
    public void e0(Context context) {
        super.e0(context);
        listener = (Listener) context;
    }

    @Override
    public View l0(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_dialog_fragment, container, false);
    }

}
