/*
 * Binds a list of Itemjasa to collapsible cards in a RecyclerView. Each card shows a name, an
 * address and a text, and its detail section is open while the item's selected flag is true.
 * Tapping the card flips that flag and rebinds the row, and when the card opens it may report a
 * view to the server through sendAddOne with the device's Android ID. Inside a card, an image
 * slider shows the item's viewed images, and the phone and location buttons appear only when the
 * item has that data. The chat button opens ChatAct, or a login dialog when there is no logged-in
 * phone number.
 */
package app.jasa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;

import app.format.LoginRegisterFragment;
import app.network.ApiClient;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Message.ChatAct;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.Itemjasa;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.ScreenPause;
import com.cyrero.app.SupportRes.SquareButtonHeight;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ss.com.bannerslider.Slider;

public class JasaAdapter extends RecyclerView.Adapter<JasaAdapter.JasaViewHolder> {
    public Context context;
    /**
     * Rewritten on every bind, and the click listeners read it at click time, not a copy kept per
     * item.
     */
    public String androidId;
    public List<Itemjasa> jasaList;
    /**
     * One Retrofit service per adapter, used only by sendAddOne.
     */
    public ApiInterface api = ApiClient.createRetrofit().create(ApiInterface.class);
    public Activity activity;

    public JasaAdapter(Context context, List<Itemjasa> jasaList, Activity activity){
        // the pool instance is created but not kept
        new RecyclerView.RecycledViewPool();
        this.context = context;
        this.jasaList = jasaList;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final JasaViewHolder holder, int position) {
        final Itemjasa item = jasaList.get(position);
        holder.render(item);
        List<Itemjasa.ItemImage> images = item.getImages();
        // String.valueOf turns a null ID into the text "null", so the log call below always gets a
        // message.
        this.androidId = String.valueOf(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
        Log.e("PHONE ID",androidId);
        // Only images with the viewed flag go to the slider.
        List<Itemjasa.ItemImage> imgs = new ArrayList<Itemjasa.ItemImage>();
        for(Itemjasa.ItemImage i : images){
            if(i.isViewed()){
                imgs.add(i);
            }
        }
        holder.imageSlider.setAdapter(new SliderImageAdapter(imgs, context,activity));
        // Visibility is decided from the full image list, not from the filtered imgs list.
        holder.imageSlider.setVisibility(item.getImages().size()<=0 ? View.GONE : View.VISIBLE);
        // A zero in either coordinate counts as no location: latitude -6.2 with longitude 0 hides
        // the button.
        if(item.getLatitude() == 0D || item.getLongitude() == 0D){
            holder.locationButton.setVisibility(View.GONE);
        }else{
            holder.locationButton.setVisibility(View.VISIBLE);
        }

        if(item.getTelp()==null || item.getTelp().equals("")){
            holder.phoneButton.setVisibility(View.GONE);
        }else{
            holder.phoneButton.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.getImages().size()<=0){
                    holder.imageSlider.setVisibility(View.GONE);
                }
                // The state before the toggle decides the request. A view is reported only when
                // the card is being opened, and with no user phone number only for items not in
                // ScreenPause.itemJasaList.
                boolean selected = item.isSelected();
                if(!selected){
                    if(MainActivity.user.getTelp()!=null || !ScreenPause.itemJasaList.contains(item))
                        sendAddOne(item.getJasaId(), androidId);
                }
                item.setSelected(!selected);
                // Rebinding the row lets render() open or close the detail layout. The position is
                // the one captured when this row was bound.
                notifyItemChanged(position);
            }
        });

        holder.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = item.getTelp();
                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                JasaAdapter.this.context.startActivity(intent);
            }
        });

        holder.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the intent to Google Maps, so startActivity throws when that
                // app is missing and the catch shows a toast. A navigation URI looks like
                // google.navigation:q=-6.2,106.8.
                try{
                    if(item.getLatitude() != 0D && item.getLongitude() != 0D){
                        Uri uri = Uri.parse("google.navigation:q=" + item.getLatitude() + "," + item.getLongitude());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.google.android.apps.maps");
                        context.startActivity(intent);
                    }
                }catch(Exception e){
                    Toast.makeText(context,"Cannot Start Google Maps",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null phone number on MainActivity.user counts as being logged in.
                if(MainActivity.user.getTelp() != null){
                    // Chat is not opened when the owner's phone number equals the user's own.
                    if(!MainActivity.user.getTelp().equals(item.getOwner().getTelp())) {
                        Intent i = new Intent(context, ChatAct.class);
                        // Extras are joined strings: title is "nama/-/ownerId" and receiver is
                        // "name/username/id", for example "User One/user1/12".
                        i.putExtra("title", item.getNama() + "/-/" + item.getOwner().getId());
                        i.putExtra("receiver", item.getOwner().getNama() + "/" + item.getOwner().getTelp() + "/" + item.getOwner().getId());
                        context.startActivity(i);
                    }
                }else{
                    // The cast requires the adapter's context to be an AppCompatActivity.
                    FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
                    LoginRegisterFragment fragment = LoginRegisterFragment.newInstance("");
                    fragment.show(fm, "fragment_login_register");
                }
            }
        });
    }

    @Override
    public JasaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that its layout params are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collapse_jasa, parent, false);
        return new JasaAdapter.JasaViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.jasaList.size();
    }

    public class JasaViewHolder extends RecyclerView.ViewHolder {
        public Slider imageSlider;
        public TextView nameView;
        public TextView descView;
        public TextView addressView;
        public LinearLayout detailLayout;
        public SquareButtonHeight chatButton;
        public SquareButtonHeight locationButton;
        public SquareButtonHeight phoneButton;

        public JasaViewHolder(View itemView) {
            super(itemView);
            this.imageSlider = itemView.findViewById(R.id.imageSliderJasa);
            this.nameView = itemView.findViewById(R.id.tvnamaItem);
            this.descView = itemView.findViewById(R.id.tvText);
            this.addressView = itemView.findViewById(R.id.tvAlamat);
            this.chatButton = itemView.findViewById(R.id.btnChat);
            this.locationButton = itemView.findViewById(R.id.btnLocation);
            this.phoneButton = itemView.findViewById(R.id.btnTelp);
            this.detailLayout = itemView.findViewById(R.id.llDetail);
        }

        /**
         * Sets the text and the expanded state only; button visibility and listeners are set in
         * onBindViewHolder.
         */
        public final void render(final Itemjasa item) {
            //if expand visible Linear Layout else Gone
            final boolean expanded = item.isSelected();
            detailLayout.setVisibility(expanded ? View.VISIBLE:View.GONE);

            nameView.setText(item.getNama());
            addressView.setText(item.getAlamat());
            descView.setText(item.getText());

        }
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the result and any failure are ignored and
     * nothing on screen changes.
     */
    public final void sendAddOne(Long jasaId, String androidId){
        Call<Feedback<Void>> call = api.addOne(jasaId, androidId);
        call.enqueue(new Callback<Feedback<Void>>() {
            @Override
            public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {

            }

            @Override
            public void onFailure(Call<Feedback<Void>> call, Throwable t) {

            }
        });
    }
}
