/*
 * Builds the home screen: inflates the layout, wires six shortcut buttons, then starts two
 * asynchronous Retrofit requests that fill a banner slider and a news list. onCreateView creates
 * the ApiInterface kept in api, and loadBanners and loadNews both use it, so onCreateView must run
 * before either loader. Each callback first returns if isAdded() is false, then either binds the
 * data or shows an error dialog through AppUtils. onAttach requires the host context to implement
 * FragmentListener.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.network.ApiClient;
import app.home.news.NewsAdapter;

import com.cyrero.app.Adapter.MainSliderAdapter;
import com.cyrero.app.Adapter.PicassoImageLoadingService;
import com.cyrero.app.DataSementara.BannerGet;
import com.cyrero.app.DataSementara.ServiceGet;
import com.cyrero.app.Model.Belanja.BelanjaHarian;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.KatjasaAct;
import com.cyrero.app.Model.nopen.KatNopenAct;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ss.com.bannerslider.Slider;

public class HomeFragment extends Fragment {

    /**
     * Set in onCreateView and used by both loaders, so it must be assigned before loadBanners or
     * loadNews is called.
     */
    public ApiInterface api;
    public RecyclerView newsList;
    public Slider bannerSlider;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * stays even though it does nothing.
     */
    public HomeFragment() {
    }

    /**
     * Both arguments are read only when getArguments() is non-null; the values are not kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Returns the view while both requests are still pending; their callbacks fill the slider and
     * list later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ImageButton btnBelanja, btnNopen, btnJasa, btnApotik, btnKuliner, toko_online;
        // A new ApiInterface is built on every onCreateView and replaces any earlier one.
        api = ApiClient.createRetrofit().create(ApiInterface.class);

        // The listeners below pick by index: 0 opens BelanjaHarian, 4 opens KatNopenAct and 6
        // opens KatjasaAct.
        Intent[] launchIntents = {
                new Intent(getActivity(), BelanjaHarian.class),
                new Intent(getActivity(), BelanjaHarian.class),
                new Intent(getActivity(), BelanjaHarian.class),
                new Intent(getActivity(), BelanjaHarian.class),
                new Intent(getActivity(), KatNopenAct.class),
                new Intent(getActivity(), BelanjaHarian.class),
                new Intent(getActivity(), KatjasaAct.class)
        };

        // Each SquareButtonHeight cast result is assigned to an ImageButton variable, so
        // SquareButtonHeight is an ImageButton subtype. A layout view of any other class throws
        // ClassCastException here.
        btnBelanja = (SquareButtonHeight) view.findViewById(R.id.btnBelHar);
        btnJasa = (SquareButtonHeight) view.findViewById(R.id.btnInfoJasa);
        btnKuliner = (SquareButtonHeight) view.findViewById(R.id.btnKuliner);
        btnApotik = (SquareButtonHeight) view.findViewById(R.id.btnApotik);
        btnNopen = (SquareButtonHeight) view.findViewById(R.id.btnNopen);
        toko_online = (SquareButtonHeight) view.findViewById(R.id.btnTokoOnline);

        btnBelanja.setOnClickListener(v -> {
            startActivity(launchIntents[0]);
        });

        btnJasa.setOnClickListener(v -> {
            startActivity(launchIntents[6]);
        });

        btnNopen.setOnClickListener(v -> {
            startActivity(launchIntents[4]);
        });

        // The Kuliner, Apotik and online-shop buttons open no screen. Each only shows the
        // unavailable dialog.
        btnKuliner.setOnClickListener(v -> {
            AppUtils.showUnavailableDialog(getContext());
        });

        btnApotik.setOnClickListener(v -> {
            AppUtils.showUnavailableDialog(getContext());
        });

        toko_online.setOnClickListener(v -> {
            AppUtils.showUnavailableDialog(getContext());
        });

        newsList = view.findViewById(R.id.rvNews);
        bannerSlider = view.findViewById(R.id.imageSlider);

        // Fixed size lets the RecyclerView skip re-measuring itself when its adapter changes.
        // Turning off nested scrolling leaves scrolling to an enclosing scroll container.
        newsList.setHasFixedSize(true);
        newsList.setNestedScrollingEnabled(false);

        // Both requests run at once and may finish in either order. An error in one does not stop
        // the other.
        loadBanners();
        loadNews();

        return view;
    }

    /**
     * A host that does not implement FragmentListener gets a RuntimeException, so the fragment can
     * attach only to such a host. The cast result is not stored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requests banners for "HOME". A non-success HTTP response, a false status and a failure each
     * end in an error dialog instead of data.
     * An answer to a fragment already left is dropped.
     */
    public final void loadBanners() {
        api.getBanner("HOME").enqueue(new Callback<Feedback<List<BannerGet>>>() {
            @Override
            public void onResponse(Call<Feedback<List<BannerGet>>> call, Response<Feedback<List<BannerGet>>> response) {
                // Once the fragment is detached, getContext() returns null, so the callback stops
                // before touching views or dialogs.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        List<BannerGet> data = response.body().getValue();
                        Log.e("Banner", data.size() + "");
                        // Slider.init registers a Picasso-based image loader before the adapter is
                        // set, so the banner images can load.
                        Slider.init(new PicassoImageLoadingService(getContext()));
                        bannerSlider.setAdapter(new MainSliderAdapter(data));
                        bannerSlider.setInterval(7000);
                    } else {
                        AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(getContext());
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<BannerGet>>> call, Throwable t) {
                if (!isAdded()) return;
                Log.e("Banner", String.valueOf(t.getMessage()));
                AppUtils.showConnectionError(getContext());
            }
        });
    }

    /**
     * Requests the news list. If the HTTP call succeeds and status is true, newsList gets a
     * LinearLayoutManager and a NewsAdapter over the returned items. A false status shows the
     * server's error message, and an HTTP error or failure shows the connection error dialog.
     */
    public final void loadNews() {
        api.getNews().enqueue(new Callback<Feedback<List<ServiceGet>>>() {
            @Override
            public void onResponse(Call<Feedback<List<ServiceGet>>> call, Response<Feedback<List<ServiceGet>>> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        List<ServiceGet> data = response.body().getValue();
                        // The layout manager is attached only here, together with the data, not in
                        // onCreateView.
                        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
                        NewsAdapter adapter = new NewsAdapter(data);
                        newsList.setAdapter(adapter);
                    } else {
                        AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(getContext());
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<ServiceGet>>> call, Throwable t) {
                if (!isAdded()) return;
                AppUtils.showConnectionError(getContext());
            }
        });
    }

    /**
     * Has no methods. Its only use is the type check in onAttach.
     */
    public interface FragmentListener {
    }

}
