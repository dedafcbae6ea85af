/*
 * Edits one property of setJasa.currentItem in a dialog, chosen by the "tipe" argument: the name,
 * phone, typed address, map location, description or image input. onViewCreated shows the matching
 * input, loads the province spinner and sets up a map whose camera stops are reverse-geocoded into
 * the shared value, regencyName, provinceName, latitude and longitude fields. An image goes
 * through the EasyImage picker, a 3:2 crop and JPEG compression in onActivityResult, which leaves
 * the result in imageFile. The save button calls sendRequest, which builds one Retrofit call per
 * type and uses the requesting flag to block overlapping sends. A successful answer dismisses the
 * dialog and notifies the host activity through OnSaveListener.
 */
package app.format;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnSuccessListener;

import com.cyrero.app.Model.Area;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.setJasa;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.EasyImageConfiguration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditJasaFragment extends DialogFragment {

    /**
     * The "tipe" argument. It picks both the visible input in setupFieldVisibility and the request
     * built in sendRequest: 1 name, 2 phone, 3 typed address, 4 map location, 5 description, 6
     * image.
     */
    public int type;
    /**
     * Static, so the inflated layout outlives any one fragment instance and is handed back by
     * later onCreateView calls.
     */
    public static View cachedView;
    /**
     * Both area lists keep a placeholder Area with id 0 at index 0, followed by the fetched
     * entries. The spinner listeners treat position 0 as "nothing chosen".
     */
    private List<Area> provinces = new ArrayList<>();
    private List<Area> regencies = new ArrayList<>();
    private ApiInterface apiService;
    public Area defaultRegency = new Area();
    public Area defaultProvince = new Area();
    /**
     * Written by two sources, the geocoder on each camera stop and the spinners. A location save
     * is refused while either is null.
     */
    public String regencyName = null;
    public String provinceName = null;
    /**
     * Coordinates of the map centre at the last successful geocode. They keep the field default of
     * 0.0 until one succeeds.
     */
    public double latitude;
    public double longitude;
    /**
     * Text sent by sendRequest. It is filled by the map, by the typed address for type 3, or from
     * the visible EditText inside sendRequest.
     */
    public String value = "";
    public Button saveButton, cancelButton;
    public ImageView imageView;
    public LinearLayout nameLayout, addressLayout, locationLayout, phoneLayout, descLayout, imageLayout;
    public EditText nameEdit, addressEdit, phoneEdit, descEdit;
    public Spinner regencySpinner, provinceSpinner;
    ProgressBar progressBar;
    Geocoder geocoder;
    FrameLayout pinViewCircle;
    TextView infoText;
    private GoogleMap googleMap;
    /**
     * True from a camera move start until the next idle callback. The idle handler reads it to
     * decide whether to restore the resting pin background.
     */
    boolean cameraMoving = false;
    /**
     * Measured width of the pin circle, recorded by the one-shot layout listener in
     * adjustPinCircle.
     */
    int circleWidth;
    List<Address> addresses = null;
    Button selectImageButton;
    CheckBox whatsappCheck;
    /**
     * Read once, when the fragment is constructed. The image upload in case 6 reads
     * setJasa.currentItem.getJasaId() again at send time instead.
     */
    long jasaId = setJasa.currentItem.getJasaId();
    /**
     * Set when a request is sent and cleared on every early return and in every callback. While it
     * is set, another save only shows a "busy" toast.
     */
    boolean requesting = false;
    /**
     * Compressed JPEG from the last successful crop. It is set to null when compression fails, and
     * case 6 then sends nothing.
     */
    private File imageFile;
    TextView tvSize;

    /**
     * Callback to the host activity after a successful save. onAttach casts the context to it, so
     * the host must implement it.
     */
    public interface OnSaveListener {
        public void onSaved();
    }

    private OnSaveListener listener;

    /**
     * Wires the whole dialog once the view exists. It binds views, installs the picker and save
     * handlers, shows the right input, loads provinces, prepares the map and its camera listeners,
     * and hooks up the two area spinners.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // getArguments() must be non-null here and must carry "tipe", which decides every later
        // branch.
        Bundle args = getArguments();
        type = args.getInt("tipe");
        args.getInt("index");

        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        cancelButton=v.findViewById(R.id.btnBatal);
        saveButton=v.findViewById(R.id.btnSave);

        nameLayout=v.findViewById(R.id.llNama);
        addressLayout=v.findViewById(R.id.llAlamat);
        locationLayout=v.findViewById(R.id.llLoc);
        phoneLayout=v.findViewById(R.id.llTelp);
        descLayout=v.findViewById(R.id.llDesc);
        imageLayout=v.findViewById(R.id.llImage);

        nameEdit=v.findViewById(R.id.edtNamaBaru);
        addressEdit=v.findViewById(R.id.edtAlamatBaru);
        phoneEdit=v.findViewById(R.id.edtTelpBaru);
        descEdit=v.findViewById(R.id.edtDescBaru);
        regencySpinner=v.findViewById(R.id.spnKab);
        provinceSpinner=v.findViewById(R.id.spnProv);
        selectImageButton= v.findViewById(R.id.btnSelectImg);
        imageView = v.findViewById(R.id.imgView);
        progressBar=v.findViewById(R.id.profile_loader);
        pinViewCircle=v.findViewById(R.id.pin_view_circle);
        infoText=v.findViewById(R.id.tvKet);
        tvSize = v.findViewById(R.id.tvSizeImg);
        whatsappCheck=v.findViewById(R.id.cbWhatsapp);

        // Offers camera or gallery. The chosen picker result comes back through onActivityResult,
        // where it is cropped and compressed.
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] dropList = {"Kamera", "Galeri"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle("Add Image");
                dialog.setItems(dropList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // One image per pick, and picked images are not copied into a public
                        // gallery folder.
                        EasyImageConfiguration options = EasyImage.configuration(getContext());
                        options.setAllowMultiplePickInGallery(false);
                        options.setCopyPickedImagesToPublicGalleryAppFolder(false);

                        switch (which) {
                            case 0:
                                try {
                                    // Request code 1 is matched in onActivityResult to start cropping a camera
                                    // photo.
                                    EasyImage.openCameraForImage(EditJasaFragment.this, 1);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), "Gagal membuka Kamera", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                try {
                                    // Request code 2 is matched in onActivityResult to start cropping a gallery
                                    // image.
                                    EasyImage.openGallery(EditJasaFragment.this, 2);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), "Gagal membuka Galeri", Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                });
                dialog.create();
                dialog.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The address (3) is saved with the location request (4).
                    if (type == 3 || type == 4) {
                        int jenis = 4;
                        // For type 3 the typed address goes into value first. Case 4 in
                        // sendRequest does not clear value, so this text reaches editLoc together
                        // with the current coordinates and area names.
                        if (type == 3) value = addressEdit.getText().toString().trim();
                        sendRequest(jenis);
                    } else {
                        // type is the "tipe" argument read in onViewCreated, so it is the same number that
                        // chose which field is visible.
                        sendRequest(type);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs before the spinners and map are set up. Only the input for this type becomes
        // visible, and the edited text field is cleared.
        setupFieldVisibility();

        // The placeholders get id 0 and their prompt text here, before loadProvinces puts
        // defaultProvince at the head of the province list.
        defaultRegency.setId(0L);
        defaultRegency.setName("Pilih Kabupaten");
        defaultProvince.setId(0L);
        defaultProvince.setName("Pilih Provinsi");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Fetches provinces asynchronously. The spinner gets its adapter only when the answer
        // arrives.
        loadProvinces();

        // The map is a child fragment inside the cached layout. getMapAsync delivers the GoogleMap
        // later, and the camera listeners are installed only from that callback.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapon);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap g) {
                googleMap = g;
                googleMap.setMyLocationEnabled(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setTiltGesturesEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);

                // On any camera move, the spinner and the "moving" circle background show that the
                // pin position is not settled.
                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        cameraMoving = true;
                        progressBar.setVisibility(View.VISIBLE);
                        Drawable drawable;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.circle_background_moving, null);
                        } else {
                            drawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.circle_background_moving);
                        }
                        pinViewCircle.setBackground(drawable);
                        adjustPinCircle(false);
                    }
                });

                // When the camera stops, the map centre is reverse-geocoded and stored in value,
                // regencyName, provinceName, latitude and longitude, which a type 4 save then
                // sends.
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

                    @Override
                    public void onCameraIdle() {
                        cameraMoving = false;
                        progressBar.setVisibility(View.VISIBLE);
                        adjustPinCircle(true);
                        LatLng center = googleMap.getCameraPosition().target;
                        if (center != null) {
                            Drawable drawableDone;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                drawableDone = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.circle_background2, null);
                            } else {
                                drawableDone = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.circle_background2);
                            }
                            if (!cameraMoving) {
                                pinViewCircle.setBackground(drawableDone);
                                progressBar.setVisibility(View.GONE);
                            }

                            try {
                                // getFromLocation asks for at most one result. An empty list makes
                                // get(0) throw, and the inner catch then leaves every field
                                // unchanged. A missing sub-admin area throws after value is
                                // already updated, so the names, coordinates and label keep their
                                // previous values.
                                geocoder = new Geocoder(getContext(), Locale.getDefault());
                                try {
                                    addresses = geocoder.getFromLocation(center.latitude, center.longitude, 1);
                                    String addressLine = addresses.get(0).getAddressLine(0);

                                    value = addresses.get(0).getAddressLine(0);
                                    // The prefix words are removed and the rest is trimmed. For
                                    // example "Kabupaten Bogor" becomes "Bogor" and "Provinsi Jawa
                                    // Barat" becomes "Jawa Barat".
                                    regencyName = addresses.get(0).getSubAdminArea().replace("Kabupaten", "").trim();
                                    provinceName = addresses.get(0).getAdminArea().replace("Provinsi", "").trim();
                                    latitude = center.latitude;
                                    longitude = center.longitude;

                                    infoText.setText(addressLine);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                MapsInitializer.initialize(getActivity());
                // Centres the map on the last known device location. That camera move in turn
                // fires the move and idle listeners above.
                LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The location can be null.
                        if (location != null) {
                            updateMapLocation(location);
                        }
                    }

                });
            }
        });

        // The regency spinner stays hidden until a real province is selected.
        regencySpinner.setVisibility(View.GONE);

        // Position 0 is the "Pilih Provinsi" placeholder, which clears provinceName. Any other
        // position shows the regency spinner, loads that province's regencies by id and stores the
        // chosen name.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    regencySpinner.setVisibility(View.VISIBLE);
                    Area selected = (Area) provinceSpinner.getSelectedItem();
                    loadRegencies(selected.getId());
                    provinceName = selected.getName();

                } else {
                    provinceName = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only a real regency, position above 0, updates regencyName. Picking the placeholder
        // leaves the previous name in place.
        regencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    Area selected = (Area) regencySpinner.getSelectedItem();
                    regencyName = selected.getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Handles two steps in one place. The picker result (request codes 1 and 2) is passed to
     * EasyImage, which starts a crop. The crop result returns under CropImage's own request code
     * and is previewed and compressed here.
     */
    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(),new EasyImage.Callbacks (){

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // The picker error message is shown to the user as a toast.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                // Multiple pick is off, so the list normally holds one file. The last entry is
                // used.
                File imageFile = imagesFiles.get(imagesFiles.size()-1);
                // type is the number passed when the picker was opened: 1 for camera, 2 for
                // gallery. Only those two start a crop.
                if(type == 1 || type ==2) {
                    CropImage.ActivityBuilder co = CropImage.activity(Uri.fromFile(imageFile));

                    co.setGuidelines(CropImageView.Guidelines.ON);
                    co.setCropShape(CropImageView.CropShape.RECTANGLE);
                    // The crop window is locked to 3:2, so every saved image has that shape before
                    // compression.
                    co.setFixAspectRatio(true);
                    co.setAspectRatio(3,2);
                    co.setCropMenuCropButtonTitle("SIMPAN");
                    // Passing the fragment makes the crop result arrive in this fragment's
                    // onActivityResult.
                    co.start(getContext(), EditJasaFragment.this);
                }
            }
        });

        // The cropped image comes back under this request code, started by co.start(...) in the picker
        // callback above.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // Read before the result code is checked, because the error branch also needs it.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The preview shows the uncompressed crop. The upload uses the compressed copy
                // made below.
                Glide.with(this).load(new File(resultUri.getPath())).into(imageView);
                try{
                    // Output is scaled to at most 500 px wide at JPEG quality 50, to keep files
                    // under the 300 KB limit enforced in sendRequest.
                    Compressor compressor = new Compressor(getContext());
                    compressor.setMaxWidth(500);
                    compressor.setQuality(50);
                    compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    imageFile = compressor.compressToFile(new File(resultUri.getPath()));
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Gagal memproses foto", Toast.LENGTH_SHORT).show();
                    imageFile = null;
                    return;
                }
                // imageFile holds the compressed JPEG, and its size in KB drives both this label
                // and the 300 KB check on save. For example, 512,000 bytes shows "500 kb". If
                // compression throws, imageFile is cleared and nothing is sent.
                long sizeKb = imageFile.length() / 1024;
                tvSize.setText(String.valueOf(sizeKb) + " kb");
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error only shows a toast and a log line. imageFile keeps whatever it held
                // before.
                Exception error = result.getError();
                Toast.makeText(getActivity(), "Gagal memproses foto", Toast.LENGTH_SHORT).show();
                Log.e("ImageCrop", error.getMessage());
            }
        }
    }

    /**
     * The host activity must implement OnSaveListener, or the cast throws ClassCastException when
     * the dialog is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnSaveListener) context;
    }

    /**
     * Builds and sends one edit request for the given type. The save button passes 4 for both type
     * 3 and type 4. Each case chooses its value, or returns early with requesting cleared. All
     * callbacks share one pattern: a true status dismisses, clears value and calls onSaved; a
     * false status shows the server's message; an HTTP error or a network failure shows a
     * connection error.
     */
    private void sendRequest(int type) throws IOException {
        // A new Retrofit service is created on every save, and on each area load.
        apiService = ApiClient.createRetrofit ().create (ApiInterface.class);
        final Callback<Feedback<Void>> callback;
        Call<Feedback<Void>> request;
        Bundle bundle = getArguments();

        // Guards against a second tap while a call is still open. Every branch below must clear
        // requesting again, either on return or in its callback.
        if(!requesting){

            requesting = true;
            // Only the location save sends the geocoded address; the others send the typed text.
            if (type != 4) value = "";

            switch(type){
                case 1:
                    // value was just cleared for this type, so the trimmed text of nameEdit is
                    // always what gets sent.
                    if(value.isEmpty()){
                        value = nameEdit.getText().toString().trim();

                    }

                    request = apiService.editName(jasaId, value);
                    callback = new Callback<Feedback<Void>>() {
                        @Override
                        public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                            // A successful HTTP status is checked first. Only then is the body's
                            // status flag read.
                            if(response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    dismiss();
                                    // value is shared by every case and also filled by the map. It
                                    // is cleared only after a successful save, so a later save of
                                    // type 4 may send the last address; the others read their field's
                                    // text.
                                    value = "";
                                    // Called after dismiss() on every successful save.
                                    listener.onSaved();
                                } else {
                                    // The server refused the edit. The dialog stays open with its
                                    // input, so the user can change it and save again.
                                    AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                                }

                            } else {
                                AppUtils.showConnectionError(getContext());
                            }

                            requesting = false;
                        }

                        @Override
                        public void onFailure(Call<Feedback<Void>> call, Throwable e) {
                            AppUtils.showConnectionErrorDialog(getContext());
                            requesting = false;
                        }
                    };
                    break;
                case 2:
                    // Same as case 1, except that an all-whitespace value also falls back to the
                    // phone field.
                    if(Strings.isEmptyOrWhitespace(value)) {
                        value = phoneEdit.getText().toString().trim();
                    }
                    // The checkbox is hidden for type 2 in setupFieldVisibility, so wa carries the
                    // state it has in the layout.
                    boolean wa=whatsappCheck.isChecked();
                    request = apiService.editTelp(jasaId, value, wa);
                    callback = new Callback<Feedback<Void>>() {
                        @Override
                        public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                            if(response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    dismiss();
                                    value = "";
                                    listener.onSaved();
                                } else {
                                    AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                                }

                            } else {
                                AppUtils.showConnectionError(getContext());
                            }

                            requesting = false;
                        }

                        @Override
                        public void onFailure(Call<Feedback<Void>> call, Throwable e) {
                            requesting = false;
                            AppUtils.showConnectionErrorDialog(getContext());
                        }
                    };
                    break;
                case 4:
                    // The names arrive asynchronously from the geocoder or the spinners. Until
                    // both exist, the save is refused with a toast and the flag is cleared, so a
                    // later tap can retry.
                    if(regencyName == null || provinceName == null){
                        Toast.makeText(getContext(),"Sedang Mengambil Data", Toast.LENGTH_SHORT).show();
                        requesting = false;
                        return;
                    }

                    // value here is the geocoded address line set when the camera last stopped, or
                    // the typed address of type 3.
                    request = apiService.editLoc(jasaId, latitude, longitude, value, regencyName, provinceName);

                    callback = new Callback<Feedback<Void>>() {
                        @Override
                        public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                            if(response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    dismiss();
                                    value = "";
                                    listener.onSaved();
                                } else {
                                    AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(getContext());
                            }

                            requesting = false;
                        }

                        @Override
                        public void onFailure(Call<Feedback<Void>> call, Throwable e) {
                            requesting = false;
                            AppUtils.showConnectionErrorDialog(getContext());
                        }
                    };
                    break;
                case 5:
                    // value was cleared for this type, so the trimmed description text is sent.
                    if(value.isEmpty()){
                        value = descEdit.getText().toString().trim();
                    }
                    request = apiService.editDesc(jasaId, value);
                    callback = new Callback<Feedback<Void>>() {
                        @Override
                        public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                            if(response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    dismiss();
                                    value = "";
                                    listener.onSaved();
                                } else {
                                    AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(getContext());
                            }

                            requesting = false;
                        }

                        @Override
                        public void onFailure(Call<Feedback<Void>> call, Throwable e) {
                            AppUtils.showConnectionErrorDialog(getContext());
                            requesting = false;
                        }
                    };
                    break;
                case 6:
                    // No usable image yet, because nothing was cropped or compression failed. The
                    // save returns silently.
                    if(imageFile == null){
                        requesting = false;
                        return;
                    }
                    // Integer division floors the size. 307,200 bytes is 300 KB and passes.
                    // 308,224 bytes is 301 KB and is refused.
                    long sizeKb = imageFile.length() / 1024;
                    if (sizeKb > 300) {
                        Toast.makeText(getContext(), "Ukuran file melewati Max (300 kb)", Toast.LENGTH_SHORT).show();
                        requesting = false;
                        return;
                    }
                    bundle.getInt("index");

                    // The button is disabled for the upload and turned back on when the answer or
                    // the failure arrives.
                    saveButton.setEnabled(false);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    // The upload sends requestFile directly, with setJasa.imageCount and the current
                    // id read now.
                    request = apiService.saveImg(setJasa.imageCount, setJasa.currentItem.getJasaId(), requestFile);
                    callback = new Callback<Feedback<Void>>() {
                        @Override
                        public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                            if(response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    dismiss();
                                    value = "";
                                    listener.onSaved();
                                } else {
                                    AppUtils.showRequestError(getContext(), response.body().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(getContext());
                            }

                            saveButton.setEnabled(true);
                            requesting = false;
                        }

                        @Override
                        public void onFailure(Call<Feedback<Void>> call, Throwable e) {
                            saveButton.setEnabled(true);
                            AppUtils.showConnectionErrorDialog(getContext());
                            requesting = false;
                        }
                    };

                    break;

                // Type 3 has no case of its own: the save button sends it as 4.
                default:
                    requesting = false;
                    return;
            }

            // Sent asynchronously. The chosen callback runs later on Retrofit's callback thread
            // and clears requesting there.
            request.enqueue(callback);

        } else {
            // A request is still open, so this tap only shows a toast.
            Toast.makeText(getContext(), "Sedang Memproses Permintaan...", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows exactly one input layout for tipe 1 to 6 and hides the rest. Another value leaves the
     * layout as inflated. Because cachedView can be reused, every layout's visibility is set
     * explicitly here.
     */
    private void setupFieldVisibility() {
        Bundle bundles = getArguments();
        switch (bundles.getInt("tipe")) {
            case 1:
                nameLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                descLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                // Clears text left over in the reused view from an earlier edit.
                nameEdit.setText(null);
                break;
            case 2:
                nameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                descLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                phoneEdit.setText(null);
                // The WhatsApp checkbox is hidden, but its checked state is still sent as wa by
                // case 2.
                whatsappCheck.setVisibility(View.GONE);
                break;
            case 3:
                nameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                descLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                addressEdit.setText(null);
                break;
            case 4:
                nameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                // The map and its pin are the input for a location edit. The address label is
                // filled by the camera idle listener.
                locationLayout.setVisibility(View.VISIBLE);
                descLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                break;
            case 5:
                nameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                descLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                descEdit.setText(null);
                break;
            case 6:
                nameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                descLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Reloads the regency list for a province, keeping the placeholder at index 0.
     */
    private void loadRegencies(Long provId) {
        // The list is cleared only when it holds fetched entries. If it holds just the
        // placeholder, it is kept, and the next line adds it only to an empty list. Example: after
        // a province with 5 regencies the size is 6; choosing another province clears it, re-adds
        // the placeholder (size 1) and appends the new results.
        if (regencies.size() > 1) regencies.clear();
        if (regencies.size() == 0) regencies.add(defaultRegency);

        apiService = ApiClient.createRetrofit ().create (ApiInterface.class);
        apiService.getByProv(provId).enqueue(new Callback<Feedback<List<Area>>>() {
            @Override
            public void onResponse(Call< Feedback<List<Area>>> call,
                               Response<Feedback<List<Area>>> response) {
                if(response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        // The list keeps the placeholder first, so position 0 stays "Pilih
                        // Kabupaten". A new adapter is set each time, which resets the spinner
                        // selection.
                        regencies.addAll(response.body().getValue());
                        ArrayAdapter<Area> adapter = new ArrayAdapter<Area> (getContext(),
                                R.layout.tv_layout, regencies);
                        regencySpinner.setAdapter(adapter);
                    } else {
                        AppUtils.showRequestError(getContext(),response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(getContext());
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Area>>> call, Throwable e) {
                AppUtils.showConnectionErrorDialog(getContext());
            }
        });
    }

    /**
     * Same pattern as loadRegencies. Provinces are fetched once per onViewCreated, with
     * defaultProvince kept at index 0.
     */
    private void loadProvinces() {
        if (provinces.size() > 1) provinces.clear();
        if (provinces.size() == 0) provinces.add(defaultProvince);

        apiService = ApiClient.createRetrofit ().create (ApiInterface.class);
        apiService.getProv().enqueue(new Callback<Feedback<List<Area>>>() {

            @Override
            public void onResponse(Call<Feedback<List<Area>>> call, Response<Feedback<List<Area>>> response) {
                if(response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        provinces.addAll(response.body().getValue());
                        ArrayAdapter<Area> adapter = new ArrayAdapter<Area> (getContext(),
                                R.layout.tv_layout, provinces);
                        // Setting the adapter selects position 0, which fires the province
                        // listener and sets provinceName to null.
                        provinceSpinner.setAdapter(adapter);
                    } else {
                        AppUtils.showRequestError(getContext(),
                                response.body().getErrorMessage());
                    }
                } else {
                    AppUtils.showConnectionError(getContext());
                }
            }

            @Override
            public void onFailure(Call<Feedback<List<Area>>> call, Throwable e) {
                AppUtils.showConnectionErrorDialog(getContext());
            }
        });
    }

    /**
     * Returns the static cachedView, re-inflated on each call. If an earlier dialog's view is
     * still attached to a parent, it is detached first, because a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }

        try {

            // Inflated without attaching. The dialog adds it to its own window.
            cachedView = inflater.inflate(R.layout.fragment_edit_jasa, container, false);
        } catch (InflateException e) {
            // Inflation failed; the cached view is returned as it is
        }
        return cachedView;

    }

    /**
     * Does nothing until onMapReady has stored googleMap.
     */
    private void updateMapLocation(Location location) {
        if (googleMap == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        CameraUpdate zoomIn = CameraUpdateFactory.zoomTo(15F);

        // The camera jumps to the position first and then animates the zoom to level 15, so the
        // zoom runs from the new centre.
        googleMap.moveCamera(cameraUpdate);
        googleMap.animateCamera(zoomIn);
    }

    /**
     * Resets the pin circle to wrap its content with no top margin. The doneMoving argument is not
     * read here.
     */
    void adjustPinCircle(boolean doneMoving) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pinViewCircle.getLayoutParams();
        // The one-shot listener removes itself on the first layout pass and records the measured
        // width. The setLayoutParams call below requests the layout that triggers it.
        pinViewCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pinViewCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                circleWidth = pinViewCircle.getMeasuredWidth();
            }
        });
        // Each move start and idle callback restores these same values, so the circle's size
        // follows its current background drawable.
        layoutParams.topMargin = 0;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        pinViewCircle.setLayoutParams(layoutParams);
    }
}
