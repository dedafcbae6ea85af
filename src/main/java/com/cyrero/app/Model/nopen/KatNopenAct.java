/*
 * Lists service categories from the API and opens ItemNopenAct for the one the user taps, while
 * starting the location service. onCreate sets up the views and the refresh button, then calls
 * categoryRequest and then requestLocation, which run independently. If GPS is off, a dialog
 * either closes the screen or opens the system location settings, and onActivityResult repeats the
 * check on return. The dialog therefore keeps coming back until location is on or the user
 * declines. The category request ends in the list, the empty message or the retry layout.
 */
package com.cyrero.app.Model.nopen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;
import app.jasa.list.CategoryAdapter;
import app.jasa.list.ServiceCategory;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.Services.LocationHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KatNopenAct extends AppCompatActivity {
   public Toolbar toolbarKatNopen;
   public RecyclerView recyclerViewNopen;
   public List<ServiceCategory> katNopenList;
   public CategoryAdapter categoryAdapter;
   
   public ApiInterface apiService;
   public Button btnRefresh;
   public LinearLayout llFail;
   public LinearLayout llKosong;
   public ProgressBar pBar;
   public TextView tvNull;
   
   /**
    * Starts LocationHelper only when GPS is on and its static isRunning flag is false, so a
    * service already marked as running is not started again.
    */
   public final void requestLocation() {
      /*LAKUKAN REQUEST LOKASI*/
      Intent serviceLocation = new Intent(this, LocationHelper.class);
      if (AppUtils.isGpsEnabled(this)) {
         if (!LocationHelper.isRunning) {
            startService(serviceLocation);
         }
      } else {
         /*MUNCULKAN DIALOG UNTUK AKTIFKAN GPS*/
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Nyalakan Lokasi");
         builder.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");
         builder.setNegativeButton("Jangan Sekarang", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
               // Declining closes the activity as well as the dialog.
               finish();
            }
         });
         
         builder.setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // onActivityResult checks for request code 0 to run the GPS check again after the
               // settings screen returns.
               startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }
         });
         builder.show();
      }
   }
   
   public final void categoryRequest() {
      // Shows the progress bar and hides the retry layout before each attempt, so the refresh
      // button can call this as often as needed.
      pBar.setVisibility(View.VISIBLE);
      llFail.setVisibility(View.GONE);
      
      apiService.getKatnopen().enqueue(new Callback<Feedback<List<ServiceCategory>>>() {
         @Override
         public void onResponse(
            Call<Feedback<List<ServiceCategory>>> call,
            Response<Feedback<List<ServiceCategory>>> response
         ) {
            if (response.isSuccessful()) {
               if (response.body().isStatus()) {
                  if (response.body().getValue().size() > 0) {
                     pBar.setVisibility(View.GONE);
                     katNopenList = response.body().getValue();
                     // The RecyclerView is looked up here, on a non-empty response, and not in
                     // onCreate; each success builds a new CategoryAdapter over the returned list.
                     recyclerViewNopen = findViewById(R.id.rvKatnopen);
                     categoryAdapter = new CategoryAdapter(katNopenList);
                     recyclerViewNopen.setAdapter(categoryAdapter);
                     recyclerViewNopen.setLayoutManager(new LinearLayoutManager(KatNopenAct.this));
                     
                     categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
                        @Override
                        public void onCategoryClick(ServiceCategory categoryObj) {
                           // The category name goes under "KATEGORI", and the id goes under the
                           // key "0" that ItemNopenAct reads; the coordinates are copied from
                           // LocationHelper's static fields at the moment of the tap.
                           Intent itemNopenClicked = new Intent(KatNopenAct.this, ItemNopenAct.class);
                           itemNopenClicked.putExtra("KATEGORI", categoryObj.getCategoryName());
                           itemNopenClicked.putExtra(String.valueOf(ItemNopenAct.categoryExtraKey), categoryObj.getCategoryId());
                           itemNopenClicked.putExtra(String.valueOf(ItemNopenAct.latitudeExtraKey), LocationHelper.latitude);
                           itemNopenClicked.putExtra(String.valueOf(ItemNopenAct.longitudeExtraKey), LocationHelper.longitude);
                           startActivity(itemNopenClicked);
                        }
                     });
                  } else {
                     pBar.setVisibility(View.GONE);
                     llKosong.setVisibility(View.VISIBLE);
                     // The same empty layout is reused, with the message text set here instead of
                     // taken from the layout.
                     tvNull.setText("Yaahh, Apa yang kamu inginkan Belum tersedia\n silahkan memilih layanan lain dari kami yaa...");
                  }
               } else {
                  AppUtils.showRequestError(
                     KatNopenAct.this,
                     response.body().getErrorMessage()
                  );
                  pBar.setVisibility(View.GONE);
                  llFail.setVisibility(View.VISIBLE);
               }
            } else {
               AppUtils.showConnectionError(KatNopenAct.this);
               pBar.setVisibility(View.GONE);
               llFail.setVisibility(View.VISIBLE);
            }
         }
         
         @Override
         public void onFailure(
            Call<Feedback<List<ServiceCategory>>> call,
            Throwable t
         ) {
            // A transport failure first hides any empty message left by an earlier attempt, then
            // shows the retry layout.
            AppUtils.showConnectionErrorDialog(KatNopenAct.this);
            llKosong.setVisibility(View.GONE);
            pBar.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
         }
      });
   }
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the location-settings request sent with code 0 is handled; here the running check
      // uses AppUtils.isServiceRunning in place of the static flag that requestLocation reads.
      if (requestCode == 0) {
         Intent serviceLocation = new Intent(this, LocationHelper.class);
         if (AppUtils.isGpsEnabled(this)) {
            if (!AppUtils.isServiceRunning(LocationHelper.class, KatNopenAct.this)) {
               startService(serviceLocation);
            }
         } else {
            /*MUNCULKAN DIALOG UNTUK AKTIFKAN GPS*/
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Nyalakan Lokasi");
            builder.setMessage("Aktifkan lokasi untuk mempermudah anda dalam menggunakan aplikasi");
            builder.setNegativeButton("Jangan Sekarang", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                  finish();
               }
            });
            
            builder.setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // Opening settings again with code 0 brings control back into this method, so
                  // the check repeats each time the user returns.
                  startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
               }
            });
            builder.show();
         }
      }
   }
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_kat_nopen);
      
      toolbarKatNopen = findViewById(R.id.toolbar_katnopen);
      setSupportActionBar(toolbarKatNopen);
      btnRefresh = findViewById(R.id.btnRefresh);
      llFail = findViewById(R.id.llFail);
      pBar = findViewById(R.id.pBar);
      llKosong = findViewById(R.id.llKosong);
      tvNull = findViewById(R.id.tvNull);
      
      MainActivity.permitAllThreadPolicy();
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
      getSupportActionBar().setTitle("");
      
      apiService = ApiClient.createRetrofit().create(ApiInterface.class);
      btnRefresh.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            categoryRequest();
         }
      });
      // The category list is fetched whether or not location is on; requestLocation, called next,
      // may still close the activity if the user declines to turn on GPS.
      categoryRequest();
      
      /*LAKUKAN REQUEST LOKASI*/
      requestLocation();
   }
   
   @Override
   public void onResume() {
      super.onResume();
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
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
