// Stand-in for Banner-Slider (com.ss.bannerslider:bannerslider), which no registry here serves:
// shows one slide of its adapter at a time and moves to the next one every interval (none when no interval is set).
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class Slider extends FrameLayout {
    private static ImageLoadingService imageLoadingService;

    private final ImageSlideViewHolder holder;
    private SliderAdapter adapter;
    private int interval;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showSlide(position + 1);
            schedule();
        }
    };

    public Slider(Context context, AttributeSet attrs) {
        // XML attributes such as slider_interval are ignored, unlike Banner-Slider, which applies
        // them; only setInterval starts auto-advance here.
        super(context, attrs);
        // One ImageView, without swiping or indicators, replaces Banner-Slider's swipeable list of
        // slides.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = new ImageSlideViewHolder(imageView);
    }

    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        return imageLoadingService;
    }

    public void setAdapter(SliderAdapter adapter) {
        this.adapter = adapter;
        showSlide(0);
        schedule();
    }

    /** Milliseconds each slide stays. */
    public void setInterval(int interval) {
        this.interval = interval;
        schedule();
    }

    private void showSlide(int index) {
        holder.imageView.setImageDrawable(null);
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        position = index % adapter.getItemCount();
        adapter.onBindImageSlide(position, holder);
    }

    private void schedule() {
        removeCallbacks(next);
        if (interval > 0 && adapter != null && adapter.getItemCount() > 1 && isAttachedToWindow()) {
            postDelayed(next, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
