/*
 * Full-screen zoomable image viewer that can also save a copy of the image to the device. It
 * receives two URLs through the launching intent: one is shown at once in a PhotoView through
 * Picasso, the other is fetched only when the download menu action is tapped. The download goes
 * through ApiInterface.downloadImage, and a successful body is streamed in 4 KB chunks into a
 * timestamped file in the app's external files directory, with a Toast reporting the result.
 */
package com.cyrero.app.SupportRes;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.network.ApiClient;
import com.squareup.picasso.Picasso;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.github.chrisbanes.photoview.PhotoView;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageZoom extends AppCompatActivity {
    public Toolbar toolbar;
    public Picasso imageLoader;
    public PhotoView photoView;
    /**
     * The view URL only drives display and the download URL only drives saving; either stays null
     * when its intent extra is missing.
     */
    public String imageViewUrl, imageDownloadUrl;
    public ApiInterface apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_zoom);
        // A fresh Picasso instance is built for this activity instead of a shared one.
        this.imageLoader = new Picasso.Builder(this).build();
        this.photoView = this.findViewById(R.id.photo);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_white_24dp);
        this.getSupportActionBar().setTitle("");
        // Extra keys "image_url_view" and "image_url_download" must match what the starting
        // activity puts into the intent.
        this.imageViewUrl = this.getIntent().getStringExtra("image_url_view");
        this.imageDownloadUrl = this.getIntent().getStringExtra("image_url_download");
        this.imageLoader.load(this.imageViewUrl).into(this.photoView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that supplies the R.id.download item handled below.
        this.getMenuInflater().inflate(R.menu.download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.download:
                // Without a download URL nothing is requested and only the "cannot be saved" Toast
                // appears.
                if (this.imageDownloadUrl != null) {
                    Toast.makeText(this, "Menyimpan Gambar....", Toast.LENGTH_SHORT).show();
                    // A new Retrofit client is created on every download tap.
                    this.apiService = ApiClient.createRetrofit().create(ApiInterface.class);
                    final Call<Feedback<ResponseBody>> call = this.apiService.downloadImage(imageDownloadUrl);
                    // run() is called directly, so this Runnable adds no thread of its own;
                    // enqueue does the network work off the main thread, and on Android Retrofit
                    // delivers the callbacks on the main thread, which is why the Toasts can be
                    // shown from them.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            call.enqueue(new Callback<Feedback<ResponseBody>>() {
                                @Override
                                public void onResponse(Call<Feedback<ResponseBody>> call, Response<Feedback<ResponseBody>> response) {
                                    // Only a successful HTTP status is written to disk; other
                                    // statuses end without any message.
                                    if (response.isSuccessful()) {
                                        InputStream inputStream = null;
                                        OutputStream outputStream = null;
                                        try {
                                            // Name is "COD-" plus the current timestamp with no
                                            // extension, so two saves in the same timestamp unit
                                            // write to the same path.
                                            File file = new File(getExternalFilesDir(null) + File.separator + "COD-" + AppUtils.currentTimestamp());
                                            try {
                                                // Copies through a 4096-byte buffer until read
                                                // returns -1, writing exactly the count read each
                                                // time, since the final chunk is usually shorter.
                                                byte[] fileReader = new byte[4096];
                                                long fileSize = response.body().getValue().contentLength();
                                                long fileSizeDownloaded = 0;
                                                inputStream = response.body().getValue().byteStream();
                                                outputStream = new FileOutputStream(file);
                                                int read;
                                                while ((read = inputStream.read(fileReader)) != -1) {
                                                    outputStream.write(fileReader, 0, read);
                                                    fileSizeDownloaded += read;
                                                    // Progress ratio for the log only, e.g. 8192 bytes
                                                    // downloaded of 16384 gives 0.5.
                                                    float byteByByte = (float) fileSizeDownloaded / fileSize;
                                                    Log.d("Download", "Progress: " + fileSizeDownloaded + "/" + fileSize + " >>>> " + byteByByte);
                                                }
                                                outputStream.flush();
                                                Log.e("File Path", file.getAbsolutePath() + "\n" + file.getCanonicalPath());
                                                Toast.makeText(ImageZoom.this, "Selesai menyimpan gambar", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(ImageZoom.this, "Gagal Mengunduh Gambar", Toast.LENGTH_SHORT).show();
                                            }
                                            // Streams are closed after the inner try whether or
                                            // not the copy failed; a failure while closing is
                                            // caught by the outer handler and shows the same
                                            // failure Toast.
                                            if (inputStream != null) {
                                                inputStream.close();
                                            }
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(ImageZoom.this, "Gagal Mengunduh Gambar", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // A network failure or a body that cannot be converted ends here
                                // with no message to the user.
                                @Override
                                public void onFailure(Call<Feedback<ResponseBody>> call, Throwable t) {
                                }
                            });
                        }
                    };
                    r.run();
                } else {
                    Toast.makeText(this, "Gambar Tidak Bisa Disimpan", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
