package app.jasa;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;

import app.format.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Completes a switch-on request from ShowImageAdapter. The image counts toward the quota only
 * after the server returns status true; otherwise its viewed flag is left unchanged.
 * A refused or failed request binds the rows again from their flags, so its switch goes back off.
 */
public class ShowImageOnCallback implements Callback<Feedback<Void>> {
    public final ShowImageAdapter adapter;
    public final Itemjasa.ItemImage image;
    public final ShowImageAdapter.ImageViewHolder holder;

    public ShowImageOnCallback(ShowImageAdapter adapter, Itemjasa.ItemImage image, ShowImageAdapter.ImageViewHolder holder){
        this.adapter=adapter;
        this.image=image;
        this.holder=holder;
    }

    @Override
    public void onResponse(Call<Feedback<Void>> c, Response<Feedback<Void>> response) {
        if(response.isSuccessful()){
            if(response.body().isStatus()){
                image.setViewed(true);

                // The switch is already on, so this call changes nothing and does not fire the
                // listener again.
                holder.showSwitch.setChecked(true);
            }else{
                AppUtils.showRequestError(adapter.context,response.body().getErrorMessage());
                adapter.notifyDataSetChanged();
            }
        }else{
            AppUtils.showConnectionError(adapter.context);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Call<Feedback<Void>> c, Throwable e) {
        AppUtils.showConnectionErrorDialog(adapter.context);
        adapter.notifyDataSetChanged();
    }

}
