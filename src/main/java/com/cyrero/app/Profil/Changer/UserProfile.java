/*
 * Shows the signed-in user's name, phone and address from the shared MainActivity.user. The
 * toolbar edit item opens a two-choice dialog that starts ChangeProfile or ChangePhone with
 * request code 1. When one of them returns result code 1, the views are filled again from
 * MainActivity.user, which ChangeProfile updates before it returns.
 */
package com.cyrero.app.Profil.Changer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;

public class UserProfile extends AppCompatActivity {
    public Toolbar toolbar;
    public TextView nameView, phoneView, addressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        toolbar = findViewById(R.id.toolbar);
        nameView = findViewById(R.id.tvNama);
        phoneView = findViewById(R.id.tvTelp);
        addressView = findViewById(R.id.tvAlamat);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_black_24dp);

        refreshProfile();
    }

    /**
     * Reads the shared user each time instead of keeping copies, so the same call serves first
     * display and the refresh after an edit.
     */
    public final void refreshProfile() {
        nameView.setText(MainActivity.user.getNama());
        phoneView.setText(MainActivity.user.getTelp());
        addressView.setText(MainActivity.user.getAlamat());
    }

    public final void showEditDialog() {
        CharSequence str[] = new CharSequence[]{"Alamat & Nama Pengguna", "Nomor Telepon"};
        AlertDialog.Builder editDialog = new AlertDialog.Builder(this);
        editDialog.setTitle("Apa yang akan kamu ubah?");
        // Index 0 opens ChangeProfile and index 1 opens ChangePhone. Both use request code 1, so
        // onActivityResult handles them the same way.
        editDialog.setItems(str, (dialogInterface, i) -> {
            Intent intent;
            switch (i) {
                case 0:
                    intent = new Intent(UserProfile.this, ChangeProfile.class);
                    break;
                case 1:
                    intent = new Intent(UserProfile.this, ChangePhone.class);
                    break;
                default:
                    intent = null;
            }
            startActivityForResult(intent, 1);
        });

        editDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 is sent back when the profile was changed
        if (requestCode == 1 && resultCode == 1) {
            refreshProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow and the edit item are handled here and return true. Any other item goes
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.btnEdit:
                showEditDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
