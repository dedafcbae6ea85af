// Stand-in for EasyImage 2.x (com.github.jkwiecien:EasyImage), which no registry here serves:
// openCameraForImage starts MediaStore.ACTION_IMAGE_CAPTURE writing to a file in the app's cache (shared through
// EasyImageFiles), openGallery starts Intent.ACTION_GET_CONTENT for images; handleActivityResult hands the photo,
// or the picked images copied into the cache, back through Callbacks with the type the caller passed.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EasyImage {
    private static final int REQ_TAKE_PICTURE = 0x3a01;
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x3a02;

    /**
     * The library's ImageSource also has DOCUMENTS.
     */
    public enum ImageSource {
        GALLERY, CAMERA_IMAGE
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pl.aprilapps.easyphotopicker", Context.MODE_PRIVATE);
    }

    public static EasyImageConfiguration configuration(Context context) {
        return new EasyImageConfiguration(context);
    }

    public static void openCameraForImage(Activity activity, int type) {
        activity.startActivityForResult(cameraIntent(activity, type), REQ_TAKE_PICTURE);
    }

    public static void openCameraForImage(Fragment fragment, int type) {
        fragment.startActivityForResult(cameraIntent(fragment.requireContext(), type), REQ_TAKE_PICTURE);
    }

    public static void openGallery(Activity activity, int type) {
        activity.startActivityForResult(galleryIntent(activity, type), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openGallery(Fragment fragment, int type) {
        fragment.startActivityForResult(galleryIntent(fragment.requireContext(), type), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** The photo file of the last camera request, if it still exists. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString("last_photo", null);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_TAKE_PICTURE && requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt("type", 0);
        if (requestCode == REQ_TAKE_PICTURE) {
            if (resultCode != Activity.RESULT_OK) {
                callbacks.onCanceled(ImageSource.CAMERA_IMAGE, type);
                return;
            }
            String path = prefs.getString("last_photo", null);
            File photo = path == null ? null : new File(path);
            if (photo == null || photo.length() == 0) {
                callbacks.onImagePickerError(new IOException("Unable to get the picture returned from camera"),
                        ImageSource.CAMERA_IMAGE, type);
                return;
            }
            prefs.edit().remove("last_photo").apply();
            List<File> files = new ArrayList<>();
            files.add(photo);
            callbacks.onImagesPicked(files, ImageSource.CAMERA_IMAGE, type);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            if (uris.isEmpty()) {
                throw new IOException("No image picked");
            }
            List<File> files = new ArrayList<>();
            for (Uri uri : uris) {
                files.add(copyToCache(activity, uri));
            }
            callbacks.onImagesPicked(files, ImageSource.GALLERY, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    private static Intent cameraIntent(Context context, int type) {
        File photo = new File(EasyImageFiles.folder(context), UUID.randomUUID() + ".jpg");
        prefs(context).edit().putInt("type", type).putString("last_photo", photo.getAbsolutePath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, EasyImageFiles.uriFor(context, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Intent galleryIntent(Context context, int type) {
        prefs(context).edit().putInt("type", type).apply();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs(context).getBoolean("allow_multiple", false));
        return intent;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        File file = new File(EasyImageFiles.folder(context), UUID.randomUUID() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
