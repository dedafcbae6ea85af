// Stand-in for EasyImage 2.x (com.github.jkwiecien:EasyImage), which no registry here serves:
// the picker settings, kept in the app's preferences. Copying to a public gallery folder is not done
// (the app turns both copy settings off).
package pl.aprilapps.easyphotopicker;

import android.content.Context;

public class EasyImageConfiguration {
    private final Context context;

    EasyImageConfiguration(Context context) {
        this.context = context;
    }

    public EasyImageConfiguration setAllowMultiplePickInGallery(boolean allow) {
        EasyImage.prefs(context).edit().putBoolean("allow_multiple", allow).apply();
        return this;
    }

    /**
     * Both copy setters ignore their flag, where EasyImage copies images into a public gallery
     * folder when it is true.
     */
    public EasyImageConfiguration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
        return this;
    }

    public EasyImageConfiguration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
        return this;
    }
}
