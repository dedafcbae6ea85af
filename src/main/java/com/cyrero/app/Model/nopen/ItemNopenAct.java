/*
 * Shows the service contacts of one category, fetched first with the device's stored coordinates
 * and then, optionally, filtered by an area picked from an autocomplete box. onCreate reads the
 * category id from the launching intent, builds the API service and calls loadItems, which sends
 * two independent requests: one fills the area suggestions and one fetches the items. Picking a
 * suggestion sends another item request with the area name and no coordinates. Every item response
 * ends in one of three views in the same layout: the list via setupList, the empty layout llKosong
 * or the retry layout llFail, with pBar hidden.
 */
package com.cyrero.app.Model.nopen;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.jasa.list.ServiceContact;
import app.jasa.list.ServiceContactAdapter;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.Services.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemNopenAct extends AppCompatActivity {
   /**
    * Intent extra key for the category id: String.valueOf turns this 0L into the key "0", which
    * KatNopenAct uses when writing the extra and onCreate uses when reading it.
    */
   public static final Long categoryExtraKey = Long.parseLong("0");
   /**
    * KatNopenAct uses these with String.valueOf as intent extra keys, but this activity never
    * reads those extras and takes its coordinates from LocationHelper instead.
    */
   public static final double latitudeExtraKey = Double.parseDouble("0");
   public static final double longitudeExtraKey = Double.parseDouble("0");
   
   public ServiceContactAdapter serviceContactAdapter;
   public Toolbar toolbarItemNopen;
   public RecyclerView recyclerViewItemNopen;
   public List<ServiceContact> itemNopenList;
   
   public ApiInterface apiService;
   /**
    * Starts empty so the field is non-null before the area response replaces it with the server's
    * list.
    */
   public List<String> areaNames = new ArrayList<>();
   public AutoCompleteTextView acArea;
   public Button btnRefresh;
   public LinearLayout llFail;
   public ProgressBar pBar;
   public LinearLayout llKosong;
   
   /**
    * Runs again on every non-empty result, so each call puts a new adapter over the given list;
    * the count check stops the divider from being added again, which would draw doubled lines.
    */
   public final void setupList(List<ServiceContact> list) {
      if (recyclerViewItemNopen.getItemDecorationCount() == 0)
         recyclerViewItemNopen
            .addItemDecoration(
               new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            );
      serviceContactAdapter = new ServiceContactAdapter(list, this);
      recyclerViewItemNopen.setAdapter(serviceContactAdapter);
      recyclerViewItemNopen.setLayoutManager(new LinearLayoutManager(this));
   }
   
   /**
    * Puts the screen into its loading state by hiding both message layouts and showing the list,
    * then sends the area request and the item request together. Retrofit sets no order between
    * their callbacks, so neither one may rely on the other having finished.
    */
   public final void loadItems(Long categoryId, double latitude, double longitude) {
      pBar.setVisibility(View.VISIBLE);
      llFail.setVisibility(View.GONE);
      llKosong.setVisibility(View.GONE);
      recyclerViewItemNopen.setVisibility(View.VISIBLE);
      
      apiService.getArea().enqueue(new Callback<Feedback<List<String>>>() {
         @Override
         public void onResponse(
            Call<Feedback<List<String>>> call,
            Response<Feedback<List<String>>> response
         ) {
            if (response.isSuccessful()) {
               if (response.body().isStatus()) {
                  areaNames = response.body().getValue();
                  ArrayAdapter<String> adapter = new ArrayAdapter<>(
                     ItemNopenAct.this,
                     android.R.layout.simple_list_item_1,
                     areaNames
                  );
                  acArea.setAdapter(adapter);
                  // A threshold of 1 shows suggestions as soon as one character has been typed.
                  acArea.setThreshold(1);
               } else {
                  // The server answered but flagged failure; its own error message is shown, and
                  // the item list is left as it was.
                  AppUtils.showRequestError(
                     ItemNopenAct.this,
                     response.body().getErrorMessage()
                  );
               }
            } else {
               AppUtils.showConnectionError(ItemNopenAct.this);
            }
         }
         
         @Override
         public void onFailure(
            Call<Feedback<List<String>>> call,
            Throwable t
         ) {
            AppUtils.showConnectionErrorDialog(ItemNopenAct.this);
         }
      });
      // A null area asks for items by category and coordinates only; the area-click handler in
      // onCreate does the reverse and passes an area with null coordinates.
      apiService.getItemByKat(categoryId, null, latitude, longitude).enqueue(new Callback<Feedback<List<ServiceContact>>>() {
         @Override
         public void onResponse(
            Call<Feedback<List<ServiceContact>>> call,
            Response<Feedback<List<ServiceContact>>> response
         ) {
            if (response.isSuccessful()) {
               if (response.body().isStatus()) {
                  // An empty list is still a successful answer, so it shows llKosong rather than
                  // the retry layout; for example, a category with zero contacts ends here.
                  if (response.body().getValue().size() > 0) {
                     pBar.setVisibility(View.GONE);
                     itemNopenList = response.body().getValue();
                     setupList(itemNopenList);
                  } else {
                     pBar.setVisibility(View.GONE);
                     llKosong.setVisibility(View.VISIBLE);
                  }
               } else {
                  AppUtils.showRequestError(
                     ItemNopenAct.this,
                     response.body().getErrorMessage()
                  );
                  pBar.setVisibility(View.GONE);
                  llFail.setVisibility(View.VISIBLE);
               }
            } else {
               // A non-2xx HTTP status is reported as a connection problem, unlike the
               // server-flagged failure above, which shows the server's message.
               AppUtils.showConnectionError(ItemNopenAct.this);
               pBar.setVisibility(View.GONE);
               llFail.setVisibility(View.VISIBLE);
            }
         }
         
         @Override
         public void onFailure(
            Call<Feedback<List<ServiceContact>>> call,
            Throwable t
         ) {
            // A transport failure reveals the retry layout, whose refresh button calls this
            // method again.
            pBar.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            AppUtils.showConnectionErrorDialog(ItemNopenAct.this);
         }
      });
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_item_nopen);
      
      MainActivity.permitAllThreadPolicy();
      recyclerViewItemNopen = findViewById(R.id.rvItemNopen);
      toolbarItemNopen = findViewById(R.id.toolbar_itemnopen);
      toolbarItemNopen.setTitle("");
      setSupportActionBar(toolbarItemNopen);
      pBar = findViewById(R.id.pBar);
      btnRefresh = findViewById(R.id.btnRefresh);
      llFail = findViewById(R.id.llFail);
      llKosong = findViewById(R.id.llKosong);
      acArea = findViewById(R.id.acArea);
      // getSupportActionBar is non-null here only because setSupportActionBar has already run; the
      // up arrow it enables is handled in onOptionsItemSelected.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
      getSupportActionBar().setTitle("");
      
      final String kategori = getIntent().getStringExtra("KATEGORI");
      // If the extra is missing, the category id falls back to 0 and is sent to the API unchanged.
      final Long categoryId = getIntent().getLongExtra(String.valueOf(categoryExtraKey), 0);
      
      apiService = ApiClient.createRetrofit().create(ApiInterface.class);
      // Coordinates come from LocationHelper's static fields at call time, so a later refresh uses
      // whatever location that service has stored by then.
      loadItems(categoryId, LocationHelper.latitude, LocationHelper.longitude);
      
      btnRefresh.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            loadItems(categoryId, LocationHelper.latitude, LocationHelper.longitude);
         }
      });
      acArea.dismissDropDown();
      acArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id
         ) {
            // The list stays hidden while the area query runs and is shown again only when that
            // query returns items or a refresh starts.
            recyclerViewItemNopen.setVisibility(View.GONE);
            pBar.setVisibility(View.VISIBLE);
            // The chosen suggestion text is sent as the area with null latitude and longitude, so
            // the result is filtered by area instead of position; the states it ends in are the
            // same as those of loadItems.
            apiService.getItemByKat(categoryId, (String) parent.getItemAtPosition(position), null, null).enqueue(new Callback<Feedback<List<ServiceContact>>>() {
               @Override
               public void onResponse(
                  Call<Feedback<List<ServiceContact>>> call,
                  Response<Feedback<List<ServiceContact>>> response
               ) {
                  if (response.isSuccessful()) {
                     if (response.body().isStatus()) {
                        if (response.body().getValue().size() > 0) {
                           // llKosong may still be showing from an earlier empty result, so it is
                           // hidden before the list comes back.
                           llKosong.setVisibility(View.GONE);
                           recyclerViewItemNopen.setVisibility(View.VISIBLE);
                           pBar.setVisibility(View.GONE);
                           itemNopenList = response.body().getValue();
                           setupList(itemNopenList);
                        } else {
                           pBar.setVisibility(View.GONE);
                           llKosong.setVisibility(View.VISIBLE);
                        }
                     } else {
                        AppUtils.showRequestError(
                           ItemNopenAct.this,
                           response.body().getErrorMessage()
                        );
                        pBar.setVisibility(View.GONE);
                        llFail.setVisibility(View.VISIBLE);
                     }
                  } else {
                     AppUtils.showConnectionError(ItemNopenAct.this);
                     pBar.setVisibility(View.GONE);
                     llFail.setVisibility(View.VISIBLE);
                  }
               }
               
               @Override
               public void onFailure(
                  Call<Feedback<List<ServiceContact>>> call,
                  Throwable t
               ) {
                  pBar.setVisibility(View.GONE);
                  llFail.setVisibility(View.VISIBLE);
                  AppUtils.showConnectionErrorDialog(ItemNopenAct.this);
               }
            });
         }
      });
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      
      // The toolbar's up arrow closes this screen and returns to the one below it on the back
      // stack.
      if (id == android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
