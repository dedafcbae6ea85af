/*
 * Robolectric tests of the Profil tab and its change screens: name and address, phone number with
 * a verification code, password, PIN, the version label and the contact link. They also check that
 * bad input is refused. profil signs a user in and opens the tab, tap opens a row's screen, edit
 * picks an item from UserProfile's edit menu, and fill completes ChangeProfile with fixed area and
 * address values. Results are checked on screen, on the test server and, for phone and password,
 * in the local user row that later calls and starts use.
 */
package com.cyrero.app;

import static com.cyrero.app.AccountTest.askedForCode;
import static com.cyrero.app.AccountTest.enterCode;
import static com.cyrero.app.AccountTest.provinceChangedBeforeItsAnswer;
import static com.cyrero.app.AccountTest.validatePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyrero.app.Profil.Changer.ChangePassword;
import com.cyrero.app.Profil.Changer.ChangePhone;
import com.cyrero.app.Profil.Changer.ChangePin;
import com.cyrero.app.Profil.Changer.ChangeProfile;
import com.cyrero.app.Profil.Changer.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.format.AppUtils;
import host.AppHost;

public class ProfileTest extends AppHost {

    /** A signed-in user (name Budi, address "Jl. Mawar 5", PIN 1234) on the Profil tab. */
    static MainActivity profil(String phone) {
        // Signing in with the phone and a token lands on MainActivity; settling lets the tab
        // switch finish before rows are looked up.
        MainActivity main = signedIn(phone, "Token");
        main.botNavView.setSelectedItemId(R.id.profil);
        settle();
        return main;
    }

    static <T extends Activity> T tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return next(main);
    }

    /** UserProfile's edit menu, item 0 (name and address) or 1 (phone). */
    static <T extends Activity> T edit(UserProfile up, int item, Class<T> c) {
        shadowOf(up).clickMenuItem(R.id.btnEdit);
        pickItem(item);
        // The menu choice starts the change screen, which is returned as class c.
        return startedFor(up, c);
    }

    static void fill(ChangeProfile cp, String nama, String pass) {
        // Province entry 2 and regency entry 1 give Provinsi Sulawesi Barat and Kabupaten Mamuju,
        // which end the saved address.
        choose(cp.provinceSpinner, 2);
        choose(cp.regencySpinner, 1);
        cp.nameInput.setText(nama);
        cp.addressInput.setText("Jl. Kenari 9");
        cp.rtInput.setText("1");
        cp.rwInput.setText("2");
        cp.kelurahanInput.setText("Binanga");
        cp.kecamatanInput.setText("Mamuju");
        cp.passwordInput.setText(pass);
    }

    @Test
    public void profileShowsTheUserAndSavesANewNameAndAddress() throws Exception {
        String phone = account();
        UserProfile up = tap(profil(phone), R.id.tvProfil);
        assertTrue(texts(up.getWindow().getDecorView()).containsAll(Arrays.asList("Budi", phone, "Jl. Mawar 5")));
        ChangeProfile cp = edit(up, 0, ChangeProfile.class);
        fill(cp, "Budi Santoso", PASS);
        cp.saveButton.performClick();
        back(cp, up);
        // The stored address is built from fill's values in order: street, Rt. 1 Rw. 2, then
        // kelurahan, kecamatan, regency and province, separated by commas.
        String alamat = "Jl. Kenari 9 Rt. 1 Rw. 2, Kelurahan Binanga, Kecamatan Mamuju, Kabupaten Mamuju, Provinsi Sulawesi Barat";
        assertEquals(Arrays.asList("Budi Santoso", phone, alamat),
                Arrays.asList(up.nameView.getText().toString(), up.phoneView.getText().toString(), up.addressView.getText().toString()));
        assertEquals(alamat, server.userByPhone(phone).alamat);
        assertEquals("Budi Santoso", server.userByPhone(phone).nama);
    }

    @Test
    public void changePhoneVerifiesTheNewNumberAndSavesIt() throws Exception {
        String phone = account(), baru = phone();
        UserProfile up = tap(profil(phone), R.id.tvProfil);
        // The id is read before the change so the test can show the same account moved to the new
        // number.
        long id = server.userByPhone(phone).id;
        ChangePhone ch = edit(up, 1, ChangePhone.class);
        ch.edtTelpBaru.setText(baru);
        ch.btnSave.performClick();
        // The code steps shared with AccountTest confirm the new number before it is saved.
        enterCode(ch, validatePhone(ch));
        back(ch, up);
        assertEquals(baru, up.phoneView.getText().toString());
        assertEquals(id, server.userByPhone(baru).id);
        // the new number signs the next calls and the next start
        assertTrue(api().cekJasa().execute().body().isStatus());
        // Row 1 of the local user table now holds the new number.
        assertEquals(baru, db().getUserDao().load(1L).getUsername());
    }

    @Test
    public void changePasswordSetsTheOneThatLogsIn() throws Exception {
        String phone = account();
        ChangePassword cp = tap(profil(phone), R.id.tvPass);
        cp.edtPass.setText("baru123");
        cp.edtConfPass.setText("baru123");
        cp.btnSave.performClick();
        until(cp::isFinishing);
        // Login takes the password through AppUtils.encryptAes, so the check encrypts it the same
        // way.
        assertTrue(api().login(phone, AppUtils.encryptAes("baru123"), "buyer", null).execute().body().isStatus());
        // the new password signs the next calls and the next start
        assertTrue(api().cekJasa().execute().body().isStatus());
        assertEquals("baru123", db().getUserDao().load(1L).getPassword());
    }

    @Test
    public void changePinSavesTheNewPin() throws Exception {
        String phone = account();
        ChangePin cp = tap(profil(phone), R.id.tvPin);
        cp.edtPass.setText(PASS);
        cp.edtPin.setText("9876");
        cp.edtConfPin.setText("9876");
        cp.btnSave.performClick();
        // The current password plus the new PIN typed twice; the server then holds the new PIN.
        until(cp::isFinishing);
        assertEquals("9876", server.userByPhone(phone).pin);
    }

    @Test
    public void profilShowsTheVersionAndOpensWhatsApp() throws Exception {
        MainActivity main = profil(account());
        // The version label is among the Profil page's texts.
        assertTrue(texts(main.findViewById(R.id.pageContainer)).contains("Ver. 1.0"));
        main.findViewById(R.id.tvContact).performClick();
        // The contact row starts a view of a WhatsApp chat link for the support number, not one of
        // the app's screens.
        assertEquals("https://api.whatsapp.com/send?phone=+620000000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void profileScreensRefuseIncompleteOrMismatchedInput() throws Exception {
        String phone = account(), taken = account();
        MainActivity main = profil(phone);
        UserProfile up = tap(main, R.id.tvProfil);
        ChangeProfile cp = edit(up, 0, ChangeProfile.class);
        // A name of a single space counts as empty.
        fill(cp, " ", PASS);
        cp.saveButton.performClick();
        assertTrue(shown(cp).contains("Data Harus Terisi Semua"));
        ChangePhone ch = edit(up, 1, ChangePhone.class);
        ch.edtTelpBaru.setText(taken);
        ch.btnSave.performClick();
        // A number that already belongs to an account gets no code, and Save comes back on.
        assertTrue(!askedForCode(ch));
        until(ch.btnSave::isEnabled);
        // The refused profile edit left the name unchanged.
        assertEquals("Budi", server.userByPhone(phone).nama);

        ChangePassword pass = tap(main, R.id.tvPass);
        pass.edtPass.setText("baru123");
        pass.edtConfPass.setText("baru124");
        pass.btnSave.performClick();
        assertEquals("Password tidak sesuai", ShadowToast.getTextOfLatestToast());
        ChangePin pin = tap(main, R.id.tvPin);
        // Both cases give the same message: a 3-digit PIN, and two 4-digit PINs that differ.
        for (String[] c : new String[][]{{"987", "987"}, {"9876", "9875"}}) {
            pin.edtPass.setText(PASS);
            pin.edtPin.setText(c[0]);
            pin.edtConfPin.setText(c[1]);
            pin.btnSave.performClick();
            assertEquals("Pin tidak sesuai atau panjang tidak sama dengan 4", ShadowToast.getTextOfLatestToast());
        }
        settle();
        // After settling, the server still has the sign-up PIN, and neither screen has closed.
        assertEquals("1234", server.userByPhone(phone).pin);
        assertTrue(!pass.isFinishing() && !pin.isFinishing());
    }

    @Test
    public void changeProfileOffersTheRegenciesOfTheLastChosenProvince() throws Exception {
        ChangeProfile cp = edit(tap(profil(account()), R.id.tvProfil), 0, ChangeProfile.class);
        // Shared with AccountTest: changing the province before its regencies arrive must still
        // offer the regencies of the province chosen last.
        provinceChangedBeforeItsAnswer(cp.provinceSpinner, cp.regencySpinner);
    }
}
