/*
 * Completes a switch-off request from ShowImageAdapter. Status true clears the image's viewed flag
 * and sets its switch off, and status false shows the server's message. A non-success HTTP code or
 * a transport failure shows a connection error. No branch rebinds the adapter, so after a refusal
 * or a failure the switch is not reset from the flag.
 */
package app.jasa;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;

import app.format.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowImageOffCallback implements Callback<Feedback<Void>> {
    public final ShowImageAdapter adapter;
    public final Itemjasa.ItemImage image;
    public final ShowImageAdapter.ImageViewHolder holder;

    public ShowImageOffCallback(ShowImageAdapter adapter, Itemjasa.ItemImage image, ShowImageAdapter.ImageViewHolder holder){
        this.adapter=adapter;
        this.image=image;
        this.holder=holder;
    }

    @Override
    public void onResponse(Call<Feedback<Void>> c, Response<Feedback<Void>> response) {
        if(response.isSuccessful()){
            if(response.body().isStatus()){
                image.setViewed(false);
                holder.showSwitch.setChecked(false);
            }else{
                AppUtils.showRequestError(adapter.context,response.body().getErrorMessage());
            }
        }else{
            AppUtils.showConnectionError(adapter.context);
        }
    }

    @Override
    public void onFailure(Call<Feedback<Void>> c, Throwable e) {
        AppUtils.showConnectionErrorDialog(adapter.context);
    }
}
