/*
 * Lets the user attach a photo as proof of payment for the invoice held in
 * ListInvoiceAct.selectedInvoice, then upload it. onCreate shows the invoice number and price. It
 * also wires a chooser dialog that opens the camera through EasyImage with request code 1, or the
 * gallery with code 2. onActivityResult previews the picked image with Glide, compresses it into
 * the shared file field, shows its size and enables the send button. uploadBukti sends that file
 * with the invoice number and closes the screen when the server reports success.
 */
package com.cyrero.app.Model.Bayar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.format.AppUtils;
import app.network.ApiClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Invoice;
import com.cyrero.app.Model.ListInvoiceAct;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;

import java.io.File;
import java.util.List;

import id.zelory.compressor.Compressor;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.EasyImageConfiguration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuktiTransfer extends AppCompatActivity {

    public Toolbar toolbar;
    public FrameLayout frame;
    public TextView tvNomor, tvSize;
    public Button btnChoose, btnSend;
    /**
     * Built when the activity instance is constructed, before onCreate runs; every upload goes
     * through this one API instance.
     */
    public ApiInterface apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);
    /**
     * Compressed image to upload. It stays null until a pick succeeds and is set back to null when
     * compression fails, in which case the send button is disabled again.
     */
    public File file;
    public ImageView imgPreview;

    /**
     * Expects file to have been set by onImagesPicked; the send button that calls this starts
     * disabled in onCreate and is enabled after a pick.
     */
    public final void uploadBukti(String invoiceNumber) {

        // Disabled for the duration of the request so repeated taps cannot enqueue duplicate
        // uploads; every callback path below turns it back on.
        btnSend.setEnabled(false);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // The invoice number and the raw image body go to saveBukti. Retrofit's enqueue runs the
        // call in the background and delivers the callbacks on the main thread, so they can update
        // views directly.
        Call<Feedback<Void>> call = apiInterface.saveBukti(invoiceNumber, requestFile);
        call.enqueue(new Callback<Feedback<Void>>() {

            @Override
            public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                // isSuccessful only covers an HTTP 2xx reply; the body's own status flag then
                // decides between closing the screen and showing the server's error message.
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        finish();
                    } else {
                        AppUtils.showRequestError(BuktiTransfer.this, response.body().getErrorMessage());
                    }
                } else {
                    // A non-2xx HTTP reply is reported as a connection error, while a failure with
                    // no response at all goes to onFailure, which uses the dialog variant.
                    AppUtils.showConnectionError(BuktiTransfer.this);
                }

                // Reached on every branch of onResponse, so after either error the user can try
                // sending again.
                btnSend.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Feedback<Void>> call, Throwable throwable) {
                // Called when no HTTP response arrived, for example when there is no network or
                // the request timed out.
                AppUtils.showConnectionErrorDialog(BuktiTransfer.this);

                btnSend.setEnabled(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage reads the result of the camera or gallery intent it launched and reports it
        // through one of these three callbacks.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onCanceled(EasyImage.ImageSource source, int requestCode) {
                // Only a camera source leaves a file from EasyImage.lastlyTakenButCanceledPhoto to remove here; gallery picks have
                // nothing to delete.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(BuktiTransfer.this);

                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }

            @Override
            public void onImagePickerError(Exception exception, EasyImage.ImageSource source, int requestCode) {
                // The picker's message is shown as a long toast and the stack trace is logged;
                // file and the send button are left as they were.
                Toast.makeText(BuktiTransfer.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                exception.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> list, EasyImage.ImageSource source, int requestCode) {
                // Takes the last file in the list. Multiple gallery picks are turned off in the
                // chooser, so the list normally holds a single image.
                File imageFile = list.get(list.size() - 1);

                // The preview frame is revealed before the switch, so it stays visible even if the
                // compression below fails.
                frame.setVisibility(View.VISIBLE);

                // The cases match the request codes passed to openCameraForImage (1) and
                // openGallery (2) in the chooser dialog; both branches do the same work.
                switch (requestCode) {
                    case 1:
                        Glide.with(BuktiTransfer.this)
                                .load(imageFile)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgPreview);

                        // If compression throws, `file` is cleared and the proof cannot be sent
                        // until another image is picked.
                        try {

                            // Caps the image at 500 px wide and re-encodes it as JPEG at quality
                            // 50 to shrink the upload. The Glide preview above still shows the
                            // uncompressed original.
                            Compressor compressor = new Compressor(BuktiTransfer.this);
                            compressor.setMaxWidth(500);
                            compressor.setQuality(50);
                            compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);

                            file = compressor.compressToFile(imageFile);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BuktiTransfer.this, "Gagal memproses foto", Toast.LENGTH_SHORT).show();
                            file = null;
                            btnSend.setEnabled(false);
                            return;
                        }

                        // Integer division truncates: a 51,400-byte file gives 51400 / 1028 = 50,
                        // shown as "50 kb".
                        tvSize.setText(file.length() / 1028 + " kb");

                        break;
                    case 2:
                        Glide.with(BuktiTransfer.this)
                                .load(imageFile)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgPreview);


                        try {

                            Compressor compressor = new Compressor(BuktiTransfer.this);
                            compressor.setMaxWidth(500);
                            compressor.setQuality(50);
                            compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);

                            file = compressor.compressToFile(imageFile);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BuktiTransfer.this, "Gagal memproses foto", Toast.LENGTH_SHORT).show();
                            file = null;
                            btnSend.setEnabled(false);
                            return;
                        }

                        // Same size display as the camera branch; for example, 10,000 bytes / 1028
                        // truncates to 9.
                        tvSize.setText(file.length() / 1028 + " kb");

                        break;
                }
                // A proof can be sent once it is picked.
                btnSend.setEnabled(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bukti_transfer);

        frame = findViewById(R.id.frame);
        tvNomor = findViewById(R.id.tvNomor);
        btnChoose = findViewById(R.id.btnChoose);
        btnSend = findViewById(R.id.btnSend);
        tvSize = findViewById(R.id.tvSize);
        imgPreview = findViewById(R.id.imgPreview);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Read from a static field that the invoice list must set before starting this screen; a
        // null here throws at the tvNomor.setText call below.
        final Invoice invoice = ListInvoiceAct.selectedInvoice;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle("Kirim Bukti Pembayaran");
        // The price is held as a string and parsed to long for formatting; a non-numeric price
        // throws NumberFormatException.
        tvNomor.setText(invoice.getNumber() + " - " + AppUtils.formatCurrency(Long.parseLong(invoice.getPrice())));

        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 opens the camera and index 1 the gallery, matching the switch in the
                // item click handler.
                final CharSequence[] items = {"Kamera", "Galeri"};

                AlertDialog.Builder builder = new AlertDialog.Builder(BuktiTransfer.this);
                builder.setTitle("Add Image");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Applied before each launch: only one image can be picked, and neither
                        // picked nor taken images are copied into a public gallery folder.
                        EasyImageConfiguration options = EasyImage.configuration(BuktiTransfer.this);
                        options.setAllowMultiplePickInGallery(false);
                        options.setCopyPickedImagesToPublicGalleryAppFolder(false);
                        options.setCopyTakenPhotosToPublicGalleryAppFolder(false);

                        switch (item) {
                            case 0:
                                try {
                                    // Request code 1 marks camera results in onImagesPicked; if
                                    // the camera cannot be started, the user gets a toast instead.
                                    EasyImage.openCameraForImage(BuktiTransfer.this, 1);
                                } catch (Exception e) {
                                    Toast.makeText(BuktiTransfer.this, "Gagal membuka Kamera", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                try {
                                    // Request code 2 marks gallery results in onImagesPicked.
                                    EasyImage.openGallery(BuktiTransfer.this, 2);
                                } catch (Exception e) {
                                    Toast.makeText(BuktiTransfer.this, "Gagal membuka Galeri", Toast.LENGTH_LONG).show();
                                }
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });

        // Stays off until a proof image is picked.
        btnSend.setEnabled(false);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the invoice captured in onCreate, so the number sent is the one shown in
                // tvNomor.
                uploadBukti(invoice.getNumber());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; returning true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
