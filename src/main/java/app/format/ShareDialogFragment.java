/*
 * Dialog for sharing a location or a picture. The location button starts LocationShare from the
 * host activity with request code 2. The picture button lets the user choose camera or gallery
 * through EasyImage, and a picked file goes to a free-shape crop screen, started from the host
 * activity, with a Kirim button. onActivityResult routes EasyImage results, reports a successful
 * location share through Listener and closes the dialog on every result.
 */
package app.format;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import app.database.DatabaseSessionFactory;

import com.theartofdev.edmodo.cropper.CropImage;

import com.cyrero.app.R;
import com.cyrero.app.SupportRes.LocationShare;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.EasyImageConfiguration;

public class ShareDialogFragment extends androidx.fragment.app.DialogFragment {

    public ImageButton locationButton;
    public ImageButton imageButton;

    /**
     * Set by the constructor or by onAttach; onAttach runs later and replaces any constructor
     * value with the host activity, so the host must implement Listener.
     */
    public Listener listener;

    /**
     * Set once EasyImage hands back picked files.
     */
    public boolean imageSelected;

    /**
     * No-argument constructor the framework uses when it recreates the fragment; onAttach still
     * supplies the listener.
     */
    public ShareDialogFragment() {
    }

    public ShareDialogFragment(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        locationButton = view.findViewById(R.id.btnLokasi);
        imageButton = view.findViewById(R.id.btnGambar);

        DatabaseSessionFactory.createSession(getContext());

        locationButton.setOnClickListener(v -> {
            final Intent intent = new Intent(getActivity(), LocationShare.class);
            // Started from the activity, so the activity receives the result under request code 2.
            getActivity().startActivityForResult(intent, 2);
            dismiss();
        });

        imageButton.setOnClickListener(v -> {
            // Index 0 is Kamera and 1 is Galeri; the same numbers go to EasyImage as the type that
            // onImagesPicked switches on.
            final CharSequence[] pilihan = new CharSequence[]{"Kamera", "Galeri"};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle("Pilih Gambar Dari")
                    .setItems(pilihan, (dialog, which) -> {
                        final EasyImageConfiguration configuration = EasyImage.configuration(getContext());
                        // One image at a time, and picks are not copied into a public gallery
                        // folder.
                        configuration.setAllowMultiplePickInGallery(false);
                        configuration.setCopyPickedImagesToPublicGalleryAppFolder(false);
                        switch (which) {
                            case 0:
                                try {
                                    // Launched from this fragment, so the picker's result comes
                                    // back to this fragment's onActivityResult.
                                    EasyImage.openCameraForImage(ShareDialogFragment.this, 0);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), "Gagal membuka Kamera", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case 1:
                                try {
                                    EasyImage.openGallery(ShareDialogFragment.this, 1);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), "Gagal membuka galeri", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    });

            builder.create();
            builder.show();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to EasyImage first; the location check below runs regardless.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(),
                new EasyImage.Callbacks() {
                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                            // EasyImage keeps the file it prepared for a shot the user cancelled;
                            // it is deleted so nothing is left over.
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ShareDialogFragment.this.getContext());
                            if (photoFile != null) photoFile.delete();
                        }
                    }

                    @Override
                    public void onImagePickerError(Exception error, EasyImage.ImageSource source, int type) {
                        Toast.makeText(ShareDialogFragment.this.getContext(), "Gagal memuat gambar", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onImagesPicked(List<File> files, EasyImage.ImageSource source, int type) {
                        // Only the last file is used; with multiple picks turned off the list
                        // holds one entry.
                        final File imageFile = files.get(files.size() - 1);
                        imageSelected = true;
                        switch (type) {
                            case 0:
                                // Camera and gallery picks get the same crop setup: no guidelines,
                                // a rectangle, a free aspect ratio and a confirm button titled
                                // Kirim.
                                CropImage.ActivityBuilder cameraCropBuilder = CropImage.activity(Uri.fromFile(imageFile));
                                cameraCropBuilder.setGuidelines(CropImageView.Guidelines.OFF);
                                cameraCropBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                                cameraCropBuilder.setCropMenuCropButtonTitle("Kirim");
                                cameraCropBuilder.setFixAspectRatio(false);
                                // Started from the activity, so the cropped result goes to the
                                // activity rather than to this fragment.
                                cameraCropBuilder.start(ShareDialogFragment.this.getActivity());
                                break;

                            case 1:
                                CropImage.ActivityBuilder galleryCropBuilder = CropImage.activity(Uri.fromFile(imageFile));
                                galleryCropBuilder.setGuidelines(CropImageView.Guidelines.OFF);
                                galleryCropBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                                galleryCropBuilder.setCropMenuCropButtonTitle("Kirim");
                                galleryCropBuilder.setFixAspectRatio(false);
                                galleryCropBuilder.start(ShareDialogFragment.this.getActivity());
                                break;
                        }
                    }
                });

        Log.e("Image Result", "Activity Result, req coded : " + requestCode + " 203");
        // Request code 2 with RESULT_OK means LocationShare finished with a location to send.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            listener.onLocationShared();
        }

        // Every result closes the dialog, whether or not anything was picked.
        getDialog().dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_dialog, container, false);
    }

    public interface Listener {
        void onLocationShared();
    }
}
