package app.format;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import app.database.DatabaseSessionFactory;

import c.h.a.a.d_2;

import com.cyrero.app.R;
import com.cyrero.app.SupportRes.LocationShare;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;

import k.a.a.a_2;
import k.a.a.b_2;

public class ShareDialogFragment extends b.l.a.c_2 {

    public ImageButton locationButton;
    public ImageButton imageButton;

    public Listener listener;

    public boolean imageSelected;

    public ShareDialogFragment(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public void G0(View view, Bundle savedInstanceState) {
        super.G0(view, savedInstanceState);

        z1().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        locationButton = view.findViewById(R.id.btnLokasi);
        imageButton = view.findViewById(R.id.btnGambar);

        DatabaseSessionFactory.createSession(s());

        locationButton.setOnClickListener(v -> {
            final Intent intent = new Intent(k(), LocationShare.class);
            k().startActivityForResult(intent, 2);
            x1();
        });

        imageButton.setOnClickListener(v -> {
            final CharSequence[] pilihan = new CharSequence[]{"Kamera", "Galeri"};

            AlertDialog.Builder builder = new AlertDialog.Builder(s())
                    .setTitle("Pilih Gambar Dari")
                    .setItems(pilihan, (dialog, which) -> {
                        final b_2 configuration = a_2.a(s());
                        configuration.c(false);
                        configuration.d(false);
                        switch (which) {
                            case 0:
                                try {
                                    a_2.n(ShareDialogFragment.this, 0);
                                } catch (Exception e) {
                                    Toast.makeText(s(), "Gagal membuka Kamera", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case 1:
                                try {
                                    a_2.p(ShareDialogFragment.this, 1);
                                } catch (Exception e) {
                                    Toast.makeText(s(), "Gagal membuka galeri", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    });

            builder.create();
            builder.show();
        });
    }

    @Override
    public void c0(int requestCode, int resultCode, Intent data) {
        super.c0(requestCode, resultCode, data);
        a_2.f(requestCode, resultCode, data, k(),
                new a_2.a_3() {
                    @Override
                    public void a(a_2.b_2 source, int type) {
                        if (source == a_2.b_2.CAMERA_IMAGE) {
                            File photoFile = a_2.h(ShareDialogFragment.this.s());
                            if (photoFile != null) photoFile.delete();
                        }
                    }

                    @Override
                    public void b(Exception error, a_2.b_2 source, int type) {
                        Toast.makeText(ShareDialogFragment.this.s(), "Gagal memuat gambar", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void c(List<File> files, a_2.b_2 source, int type) {
                        final File imageFile = files.get(files.size() - 1);
                        imageSelected = true;
                        switch (type) {
                            case 0:
                                d_2.b_2 builder = d_2.a(Uri.fromFile(imageFile));
                                builder.g(CropImageView.d_2.OFF);
                                builder.e(CropImageView.c_2.RECTANGLE);
                                builder.d("Kirim");
                                builder.f(false);
                                builder.i(ShareDialogFragment.this.s(), ShareDialogFragment.this);
                                break;

                            case 1:
                                d_2.b_2 builder1 = d_2.a(Uri.fromFile(imageFile));
                                builder1.g(CropImageView.d_2.OFF);
                                builder1.e(CropImageView.c_2.RECTANGLE);
                                builder1.d("Kirim");
                                builder1.f(false);
                                builder1.h(ShareDialogFragment.this.k());
                                break;
                        }
                    }
                });

        Log.e("Image Result", "Activity Result, req coded : " + requestCode + " 203");
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            listener.onLocationShared();
        }

        z1().dismiss();
    }

    @Override
    public void e0(Context context) {
        super.e0(context);
        this.listener = (Listener) context;
    }

    @Override
    public View l0(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_dialog, container, false);
    }

    public interface Listener {
        void onLocationShared();
    }
}
