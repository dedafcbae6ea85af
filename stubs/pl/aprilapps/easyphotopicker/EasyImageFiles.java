// Stand-in for EasyImage 2.x (com.github.jkwiecien:EasyImage), which no registry here serves:
// the provider through which the camera app writes the photo into the app's cache folder "EasyImage".
// Declared in the app's manifest with the authority <package>.easyphotopicker.fileprovider.
package pl.aprilapps.easyphotopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Maps files of the cache folder EasyImage to content URIs: uriFor names a file by its last path
 * segment under the package's provider authority, and openFile opens that same name in the folder
 * with the requested mode.
 */
public class EasyImageFiles extends ContentProvider {

    static File folder(Context context) {
        File folder = new File(context.getCacheDir(), "EasyImage");
        folder.mkdirs();
        return folder;
    }

    static Uri uriFor(Context context, File file) {
        return new Uri.Builder().scheme("content")
                .authority(context.getPackageName() + ".easyphotopicker.fileprovider")
                .appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(folder(getContext()), new File(uri.getPath()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
