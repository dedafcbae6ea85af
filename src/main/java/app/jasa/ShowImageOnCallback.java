package app.jasa;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;

import app.format.AppUtils;
import l.b_2;
import l.d_2;
import l.r;

/**
 * Completes a switch-on request from ShowImageAdapter. The image counts toward the quota only
 * after the server returns status true; otherwise its viewed flag is left unchanged.
 */
public class ShowImageOnCallback implements d_2<Feedback<Void>> {
    public final ShowImageAdapter adapter;
    public final Itemjasa.ItemImage image;
    public final ShowImageAdapter.ImageViewHolder holder;

    public ShowImageOnCallback(ShowImageAdapter adapter, Itemjasa.ItemImage image, ShowImageAdapter.ImageViewHolder holder){
        this.adapter=adapter;
        this.image=image;
        this.holder=holder;
    }

    @Override
    public void a(b_2<Feedback<Void>> c, r<Feedback<Void>> response) {
        if(response.d()){
            if(response.a().isStatus()){
                image.setViewed(true);

                // The switch is already on, so this call changes nothing and does not fire the
                // listener again.
                ShowImageAdapter.ImageViewHolder.getShowSwitch(holder).setChecked(true);
            }else{
                AppUtils.showRequestError(ShowImageAdapter.getContext(adapter),response.a().getErrorMessage());
            }
        }else{
            AppUtils.showConnectionError(ShowImageAdapter.getContext(adapter));
        }
    }

    @Override
    public void b(b_2<Feedback<Void>> c, Throwable e) {
        AppUtils.showConnectionErrorDialog(ShowImageAdapter.getContext(adapter));
    }

}
