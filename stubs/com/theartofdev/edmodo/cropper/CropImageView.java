// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no registry here
// serves: holds the option and result types the app names (the crop itself is done by CropImageActivity).
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    /**
     * Only RECTANGLE here; the library also has OVAL, and ON_TOUCH among its Guidelines.
     */
    public enum CropShape {
        RECTANGLE
    }

    public enum Guidelines {
        OFF, ON
    }

    /** The cropped image's uri, or the error that stopped the crop. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
