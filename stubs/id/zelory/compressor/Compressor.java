// Stand-in for Compressor 2.x (id.zelory:compressor), which no registry here serves:
// compressToFile scales the image down to the maximum width set (keeping its shape) and writes it
// in the compress format at the quality into the cache folder "images" under the source's name.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Compressor {
    private final Context context;
    /**
     * No width cap unless one is set, where Compressor 2.x defaults to 612, and no height cap at
     * all, where the library caps it at 816.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int quality = 80;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public Compressor(Context context) {
        this.context = context;
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        float scale = Math.min(1f, (float) maxWidth / options.outWidth);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(1f, options.outWidth * scale)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // Decoded without the EXIF rotation that Compressor 2.x applies.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + imageFile);
        }
        scale = Math.min(1f, (float) maxWidth / bitmap.getWidth());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        File file = new File(folder, imageFile.getName());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(compressFormat, quality, out);
        }
        return file;
    }
}
