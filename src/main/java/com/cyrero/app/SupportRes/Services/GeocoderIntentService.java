package com.cyrero.app.SupportRes.Services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location passed in the intent to at most one address. The result goes back
 * through the caller's ResultReceiver with code 0 for success or 1 for failure.
 */
public class GeocoderIntentService extends IntentService {
    public static final String TAG = GeocoderIntentService.class.getSimpleName();
    public ResultReceiver receiver;

    public GeocoderIntentService() {
        super(TAG);
    }

    // proses pengiriman hasil ke activity yang memanggil service
    public final void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // This key and the extra names below must match the strings the caller uses.
        bundle.putString("com.tritunggalmandiri.buyer.RESULT_DATA_KEY", message); // menyisipkan pesan kedalam bundle
        receiver.send(resultCode, bundle); // mengirimkan pesan lewat receiver
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // mendapatkan intent receiver
        receiver = intent.getParcelableExtra("com.tritunggalmandiri.buyer.RECEIVER");

        // menguji sampai intent tidak null
        if (receiver == null) {
            Log.wtf(TAG, "Tidak ada receiver, sehingga hasil tidak dapat dikiurim");
            // With no receiver, no result can be delivered, so the request is dropped.
            return;
        }

        // extract intent lokasi
        Location location = intent.getParcelableExtra("com.tritunggalmandiri.buyer.LOCATION_DATA_EXTRA");

        // menguji sampai intent lokasi tidak null
        if(location == null){
            Log.wtf(TAG, "Location tidak ditemukan");
            sendResult(1, "Location tidak ditemukan");
            return;
        }

        // ------------ Logic Utama sediakan variabel ------------ //
        Geocoder geocoder = new Geocoder(this, Locale.getDefault()); // berkembang hingga ke berbagai wilayah (bahasa, dll)
        // Stays empty unless the lookup throws. The check below uses this to tell a thrown lookup
        // apart from one that found no address.
        String errorMessage = "";
        List<Address> addresses = null;

        try {

            // This lookup blocks, which is acceptable because onHandleIntent runs on the
            // IntentService worker thread.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1); // menggunakan servis android geocoder

        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Error Occured";
            Log.e(TAG, errorMessage, e);
        }


        if(addresses == null || addresses.size() == 0){
            if(errorMessage.isEmpty()){
                errorMessage = "Alamat tidak ditemukan";
                Log.e(TAG, errorMessage);
            }
            sendResult(1, errorMessage);
        }else{
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // getMaxAddressLineIndex returns the last valid index, so it is included
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++){
                addressFragments.add(address.getAddressLine(i));
            }

            Log.i(TAG, "alamat ditemukan");
            // Address lines are joined with the platform separator, so two lines become "line0" +
            // separator + "line1".
            sendResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }

    }
}
