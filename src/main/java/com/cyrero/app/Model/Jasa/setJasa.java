/*
 * Shows one item fetched from the server by the id passed in the "item" extra, with its text
 * fields, image list, map location, three quota progress rows and a line chart of daily views for
 * a chosen month. onCreate binds the views and calls loadItem. On success, loadItem's callback
 * stores the result in the static currentItem, asks the map fragment for onMapReady, then runs
 * configureChart, loadViewers and bindItem in that order. Edits go through an EditJasaFragment
 * whose field is picked by an int type. When a save is reported through onSaved, loadItem runs
 * again, so the screen is always redrawn from the server's copy.
 */
package com.cyrero.app.Model.Jasa;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.jasa.ShowImageAdapter;
import app.format.EditJasaFragment;
import app.format.AppUtils;
import app.network.ApiClient;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.common.util.Strings;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareButtonHeight;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the edit dialog's save listener, the map-ready callback and the image adapter's click
 * listener, so all three route back into this screen.
 */
public class setJasa extends AppCompatActivity implements EditJasaFragment.OnSaveListener, OnMapReadyCallback, ShowImageAdapter.OnImageClickListener {
    public TextView nameText;
    public TextView descriptionText;
    public TextView addressText;
    public TextView phoneText;
    public SwitchCompat activeSwitch;

    public TextView packageName1;
    public TextView packageName2;
    public TextView packageName3;
    public TextView remaining1;
    public TextView remaining2;
    public TextView remaining3;
    public TextView views1;
    public TextView views2;
    public TextView views3;
    public ProgressBar progressBar1;
    public ProgressBar progressBar2;
    public ProgressBar progressBar3;

    public TextView dateText;
    public Button dateButton;
    public String dateLabel;
    /**
     * Month whose views the chart shows; it starts at the current moment, and the date picker
     * later sets it to day 1 of the chosen month.
     */
    public Calendar month = Calendar.getInstance();
    public ShowImageAdapter imageAdapter;
    public RecyclerView imageList;
    /**
     * Null until the first successful loadItem; the switch and add-image listeners read it, so
     * they assume a load has already finished.
     */
    public static Itemjasa currentItem;
    public GoogleMap map;

    public SquareButtonHeight addImageButton;

    public   LinearLayout paidLayout;
    /**
     * Set only by the add-image button, to one less than the current image count.
     */
    public int currentImageIndex;
    public Long itemId;
    /**
     * Set before the image dialog (type 6) opens: the tapped adapter position on an image click,
     * or the current image count when adding, e.g. 3 with three images shown.
     */
    public static int imageCount;
    public static int imageOffset;
    public Toolbar toolbar;
    public ProgressBar loadingBar;

    public LinearLayout mainLayout;
    public LineChart chart;

    /**
     * Built once per activity instance when its fields are initialised; every request below goes
     * through it.
     */
    public ApiInterface api = ApiClient.createRetrofit().create(ApiInterface.class);

    /**
     * Popup drawn over a highlighted chart point, showing that point's value as a whole number.
     */
    public class ChartMarker extends MarkerView {
        public TextView contentText;

        public ChartMarker(Context context, int layoutId) {
            super(context, layoutId);
            contentText = findViewById(R.id.tvContent);
        }

        @Override
        public void refreshContent(Entry entry, Highlight highlight) {
            // Candle entries show their high value, plain entries their y value; loadViewers only
            // adds plain Entry objects, so the else branch is the one reached from this screen's
            // chart.
            if (entry instanceof CandleEntry) {
                CandleEntry candleEntry = (CandleEntry)entry;
                contentText.setText("" + Utils.formatNumber(candleEntry.getHigh(), 0, true));
            }
            else {
                contentText.setText("" + Utils.formatNumber(entry.getY(), 0, true));
            }
            super.refreshContent(entry, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifting by minus half the width and minus the full height centres the popup above
            // the point, e.g. (-40, -40) for an 80×40 view.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    @Override
    public void onItemClick(int i) {
        // Opens the same dialog type 6 as the add button, but imageCount holds the tapped position
        // instead of the image count.
        openEditFragment(6);
        imageCount = i;
    }

    /**
     * Sets up a dashed grid with 1-unit steps and hides the right axis, so only the left axis
     * carries labels; loadViewers later replaces the x and left-axis maxima with values from the
     * data.
     */
    public final void configureChart() {
        XAxis xAxis;
        YAxis leftAxis;
        YAxis rightAxis;

        xAxis = chart.getXAxis();
        // Dash pattern is 10-unit segments with 10-unit gaps and no phase shift.
        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setAxisMaximum(10f);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawLimitLinesBehindData(true);
        xAxis.setGranularity(1f);
        leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaximum(350f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10, 10, 0);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(false);
        leftAxis.setGranularity(1f);
        leftAxis.setAxisMaximum(10f);
        rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Fills three rows: free views from the first package, paid views from the second package, and
     * viewed images against the combined image quota.
     */
    public final void bindItem(Itemjasa item) {
        packageName1.setText(item.getPaket().get(0).getName());
        remaining1.setText("");
        views1.setText(item.getViewFree() + " / " + item.getJmlViewFree());
        // Multiplying by 100L before dividing keeps an integer percentage without overflow, e.g.
        // 37 views of 50 gives 3700 / 50 = 74.
        progressBar1.setProgress((int)(item.getViewFree() * 100L / item.getJmlViewFree() ));
        // The paid row appears only when a second package exists and daysUntil(expire) is
        // positive; at 0 or fewer days it is hidden.
        if (item.getPaket().size() < 2 || AppUtils.daysUntil(item.getExpire()) <= 0) {
            paidLayout.setVisibility(View.GONE);
        }
        else {
            paidLayout.setVisibility(View.VISIBLE);
            packageName2.setText(item.getPaket().get(1).getName());
            remaining2.setText("Tersisa " + AppUtils.daysUntil(item.getExpire()) + " Hari");
            views2.setText(item.getViewLangganan() + " / " + item.getJmlView());
            progressBar2.setProgress((int) (item.getViewLangganan() * 100L / item.getJmlView()));
        }
        packageName3.setText("Gambar Tayang");
        remaining3.setText("");
        int viewCount = 0;
        // Counts the images flagged as viewed; an empty list gives 0.
        for (int i=0;i<item.getImages().size();i++) {
            if (item.getImages().get(i).isViewed()) {
                viewCount += 1;
            }
        }
        views3.setText(viewCount + " / " + (item.getJmlImgFree() + item.getJmlImg()));
        int thirdTotal = item.getJmlImgFree() + item.getJmlImg();
        // With no image quota the bar shows full instead of dividing by zero; otherwise, e.g. 2
        // viewed of 3 + 2 gives 2 * 100 / 5 = 40.
        if (thirdTotal > 0) {
            progressBar3.setProgress(viewCount * 100 / thirdTotal);
        }
        else {
            progressBar3.setProgress(100);
        }
    }

    /**
     * Shows the item's views per day of the chosen month, as the server counted them.
     */
    public final void loadViewers() {
        // The month is sent as a four-digit year, a slash and a two-digit month.
        api.reqViewers(itemId, new SimpleDateFormat("yyyy/MM").format(month.getTime())).enqueue(new Callback<Feedback<List<Object>>>() {
            @Override
            public void onResponse(Call<Feedback<List<Object>>> call, Response<Feedback<List<Object>>> response) {
                // HTTP errors show a connection error, a false status shows the server's message,
                // and exceptions reach onFailure, which shows a dialog; the chart is left as it
                // was in all three cases.
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        List<Entry> entries = new ArrayList<>();
                        // Starting at 10 keeps the y axis at least 0..10, e.g. counts 2 and 5 give
                        // 0..10, while a count of 42 gives 0..42.
                        float max = 10f;
                        for (Object day : response.body().getValue()) {
                            // Each day arrives as an untyped map: key "jumlah" must hold a number
                            // and key "tanggal" a string.
                            Map<?, ?> recap = (Map<?, ?>) day;
                            float count = ((Number) recap.get("jumlah")).floatValue();
                            // The x value is parsed from the characters at index 8 onward, so the
                            // day number must sit there; parseFloat turns a leading-zero "07" into
                            // 7.
                            entries.add(new Entry(Float.parseFloat(((String) recap.get("tanggal")).substring(8)), count));
                            max = Math.max(max, count);
                        }
                        // The x axis then spans the chosen month's real length, e.g. 0..30 for a
                        // 30-day month.
                        chart.getXAxis().setAxisMaximum(month.getActualMaximum(Calendar.DAY_OF_MONTH));
                        chart.getAxisLeft().setAxisMaximum(max);
                        // Replacing the whole data set each call means switching months swaps the
                        // line rather than adding a second one.
                        chart.setData(new LineData(new LineDataSet(entries, "Dilihat")));
                        chart.invalidate();
                    }
                    else {
                        AppUtils.showRequestError(setJasa.this, response.body().getErrorMessage());
                    }
                }
                else {
                    AppUtils.showConnectionError(setJasa.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Object>>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(setJasa.this);
            }
        });
    }

    /**
     * Sends the new visibility flag; on success nothing changes locally because the switch already
     * shows the new state, so only errors are reported.
     */
    public final void requestEditShow(boolean shown, long itemId) {
        api.editShow(itemId, shown).enqueue(new Callback<Feedback<Void>>() {
            @Override
            public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                if (response.isSuccessful()) {
                    if (!response.body().isStatus()) {
                        AppUtils.showRequestError(setJasa.this, response.body().getErrorMessage());
                    }
                }
                else {
                    AppUtils.showConnectionError(setJasa.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<Void>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(setJasa.this);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field so the rest of the activity can reach the map after this callback.
        map = googleMap;
        // A reload asks for the map again: the marker of the former location goes first.
        map.clear();

        // A latitude or longitude of exactly 0 counts as no saved location; the camera then moves
        // to a fixed wide view instead of a marker at zoom 15.
        if (currentItem.getLatitude() != 0 && currentItem.getLongitude() != 0) {
            LatLng point = new LatLng(currentItem.getLatitude(), currentItem.getLongitude());

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(point);
            markerOptions.title(currentItem.getNama());
            map.addMarker(markerOptions);

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15.0f));
        }
        else {
            LatLng sulselPoint = new LatLng(-2.231452, 120.161394);
            float zoomLevel = 3.75f;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(sulselPoint, zoomLevel));
        }

        // Settings
        map.setMyLocationEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
    }

    public void openEditFragment(int dialog) {
        // The "tipe" value tells the fragment which field to edit: the menu uses 1, 2, 4 and 5,
        // and images use 6. Each call creates a new fragment under the tag "fragment_edit_jasa".
        Bundle args = new Bundle();
        args.putInt("tipe",dialog);
        FragmentManager fragmentManager = getSupportFragmentManager();
        EditJasaFragment fragment = new EditJasaFragment();

        fragment.setArguments(args);
        fragment.show(fragmentManager, "fragment_edit_jasa");
    }

    public final void loadItem() {
        // Content is hidden while loading. Only the success branch shows it again; a false status
        // or HTTP error leaves the spinner up, and onFailure closes the activity.
        mainLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        api.getOne(itemId).enqueue(new Callback<Feedback<Itemjasa>>() {
            @Override
            public void onResponse(Call<Feedback<Itemjasa>> call, Response<Feedback<Itemjasa>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        mainLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);

                        // Replaces the static item on every load; everything below and both
                        // listeners read from it.
                        currentItem = response.body().getValue();
                        List<Itemjasa.ItemImage> imgUrls = currentItem.getImages();

                        // With no images the adapter is cleared, so images from an earlier load do
                        // not stay on screen.
                        if(currentItem.getImages().size() > 0){
                            imageAdapter = new ShowImageAdapter(imgUrls, setJasa.this, setJasa.this);
                            imageList.setAdapter(imageAdapter);
                            imageList.setNestedScrollingEnabled(false);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(setJasa.this);

                            imageList.setLayoutManager(layoutManager);
                        }
                        else {
                            imageList.setAdapter(null);
                        }

                        // When this actually changes the switch state, the switch listener also
                        // fires, which can send an editShow request during a load.
                        activeSwitch.setChecked(currentItem.isVisible());
                        nameText.setText(currentItem.getNama());
                        currentItem.getExpire();

                        phoneText.setText(currentItem.getTelp());
                        descriptionText.setText(currentItem.getText());
                        addressText.setText(currentItem.getAlamat());
                        ((SupportMapFragment)getSupportFragmentManager()
                                .findFragmentById(R.id.map)).getMapAsync(setJasa.this);
                        // configureChart runs before loadViewers so the chart maxima set in the
                        // request's callback are not overwritten by the setup values.
                        configureChart();
                        loadViewers();
                        bindItem(currentItem);
                    }
                    else {
                        AppUtils.showRequestError(setJasa.this, response.body().getErrorMessage());
                    }
                }
                else {
                    AppUtils.showConnectionError(setJasa.this);
                }
            }

            @Override
            public void onFailure(Call<Feedback<Itemjasa>> call, Throwable t) {
                AppUtils.showConnectionErrorDialog(setJasa.this);
                finish();
            }
        });
    }

    @Override
    public void onSaved() {
        // Reloads the whole item after a save so every field, bar and image reflects the server's
        // copy.
        loadItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // View binding must finish before loadItem, because its callback writes into these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_jasa);

        toolbar = findViewById(R.id.toolbarSetJasa);
        setSupportActionBar(toolbar);
        loadingBar = findViewById(R.id.pBarSetJasa);
        imageList = findViewById(R.id.edtImgjasa);
        nameText = findViewById(R.id.tvJasaName);
        TextView tvView = findViewById(R.id.tvView);
        TextView tvDurasi = findViewById(R.id.tvDurasi);
        addImageButton = findViewById(R.id.btnAddImg);
        descriptionText = findViewById(R.id.tvTextSet);
        addressText = findViewById(R.id.tvAlamatSet);
        phoneText = findViewById(R.id.tvTelpSet);
        activeSwitch = findViewById(R.id.switchOn);
        dateText = findViewById(R.id.tvDate);
        dateButton = findViewById(R.id.btnTanggal);
        chart = findViewById(R.id.chart);
        chart.setTouchEnabled(true);
        chart.setPinchZoom(true);
        // The label starts at the current month, matching month's initial value.
        dateLabel = AppUtils.formatMonthYear(new Date(), AppUtils.DateFormatType.MONTH_YEAR);
        dateText.setText(dateLabel);

        LinearLayout free = findViewById(R.id.llFree);
        paidLayout = findViewById(R.id.llPaid);
        LinearLayout image = findViewById(R.id.llImage);
        packageName1 = findViewById(R.id.tvNamaPaket1);
        packageName2 = findViewById(R.id.tvNamaPaket2);
        packageName3 = findViewById(R.id.tvNamaPaket3);
        remaining1 = findViewById(R.id.tvSisa1);
        remaining2 = findViewById(R.id.tvSisa2);
        remaining3 = findViewById(R.id.tvSisa3);
        views1 = findViewById(R.id.tvView1);
        views2 = findViewById(R.id.tvView2);
        views3 = findViewById(R.id.tvView3);
        progressBar1 = findViewById(R.id.progress1);
        progressBar2 = findViewById(R.id.progress2);
        progressBar3 = findViewById(R.id.progress3);

        ChartMarker mv = new ChartMarker(getApplicationContext(), R.layout.tv_market);
        mv.setChartView(chart);
        chart.setMarker(mv);

        // The "item" extra must be a decimal string; a missing or non-numeric value makes
        // parseLong throw NumberFormatException.
        itemId = Long.parseLong(getIntent().getStringExtra("item"));

        // Change toolbar options
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_white_24dp);
        getSupportActionBar().setTitle("");
        // Tints the overflow menu icon opaque white (ARGB 0xFFFFFFFF).
        toolbar.getOverflowIcon().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);

        mainLayout = findViewById(R.id.llMain);

        mainLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        loadItem();

        // View listeners
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean shown) {
                // Showing the item needs a non-blank phone and name; otherwise the switch is
                // forced off, which fires this listener again with shown false.
                if (Strings.isEmptyOrWhitespace(currentItem.getTelp()) || Strings.isEmptyOrWhitespace(currentItem.getNama())) {
                    Toast.makeText(setJasa.this, "Data harus terisi semua", Toast.LENGTH_LONG).show();
                    activeSwitch.setChecked(false);
                }
                else {
                    requestEditShow(shown, currentItem.getJasaId());
                }
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button works only while the image count is below the paid plus free
                // quota, e.g. 2 + 1 = 3 allows adding until three images exist.
                if (currentItem.getImages().size() < currentItem.getJmlImg() + currentItem.getJmlImgFree()) {
                    currentImageIndex = currentItem.getImages().size() - 1;
                    // imageCount is the position a new image would take, and imageOffset is reset
                    // to 0 for the dialog.
                    imageCount = currentItem.getImages().size();
                    imageOffset = 0;
                    openEditFragment(6);
                } else {
                    Toast.makeText(setJasa.this, "Kuota upload gambar anda sudah habis, " +
                            "untuk mengubah gambar silahkan ketuk gambar yang ingin diubah", Toast.LENGTH_LONG).show();
                }
            }
        });
        dateButton.setOnClickListener(view -> {
            // The picker opens on the current year and month; the picked day is ignored because
            // month is reset to day 1 before the label and chart are refreshed.
            new DatePickerDialog(this, (picker, year, monthOfYear, day) -> {
                month.set(year, monthOfYear, 1);
                dateLabel = AppUtils.formatMonthYear(month.getTime(), AppUtils.DateFormatType.MONTH_YEAR);
                dateText.setText(dateLabel);
                loadViewers();
            }, month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1).show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu edit items map to dialog types 1, 5, 4 and 2; both purchase items open
        // BeliPaket with "extra" 0 or 1; refresh reloads; and home closes the screen.
        Bundle args = new Bundle();

        switch (item.getItemId()) {
            case R.id.Nama:
                openEditFragment(1);
                return true;
            case R.id.Deskripsi:
                openEditFragment(5);
                return true;
            case R.id.Lokasi:
                openEditFragment(4);
                return true;
            case R.id.Telp:
                openEditFragment(2);
                return true;
            case R.id.beliPaket:
                Intent bp = new Intent(this, BeliPaket.class);
                bp.putExtra("extra",0);
                startActivity(bp);
                return true;
            case R.id.tambahPaket:
                Intent tp = new Intent(this, BeliPaket.class);
                tp.putExtra("extra",1);
                startActivity(tp);
                return true;
            case R.id.btnRefreshToolbar:
                loadItem();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
