// Stand-in for Banner-Slider (com.ss.bannerslider:bannerslider), which no registry here serves:
// how slides load their images (the app gives one to Slider.init).
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
