/*
 * Drives the account flows end to end through real activities under Robolectric: start-up seeding
 * and stored sign-in, the splash's version check, registration, login, forgotten password, logout
 * and the province/kabupaten spinners. Signed-out flows begin on MainActivity's Profil tab. Each
 * started screen is picked up with next or the for-result helpers, and background work is awaited
 * with settle or until before asserting. The tests share state: the static MainActivity.user, the
 * local user table (row 1 the stored login, row 2 the device token) and the server's accounts. So
 * most tests reset MainActivity.user first and read outcomes back from db() and server.
 */
package com.cyrero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.cyrero.app.Model.user.User;
import com.cyrero.app.Profil.Changer.ChangeForgetPassword;
import com.cyrero.app.Profil.Changer.ForgetPassword;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiClient;
import host.AppHost;

public class AccountTest extends AppHost {

    @Test
    public void startUpSeedsTheStoreSyncsTheTokenAndSignsInAStoredLogin() throws Exception {
        // A blank User means no one is signed in; row 1 still holds the "username" placeholder, so
        // the first launch must leave the id null.
        MainActivity.user = new User();
        launch();
        assertEquals("username", db().getUserDao().load(1L).getUsername());
        // Row 2 reads "Synced" once start-up has stored the device token, the same marker ChatTest
        // waits for after a token refresh.
        assertEquals("Synced", db().getUserDao().load(2L).getUsername());
        assertNull(MainActivity.user.getId());

        // Writing a real phone and password into row 1 turns it into a stored login, so the second
        // launch signs in and fills MainActivity.user from that server account.
        String phone = account();
        com.cyrero.app.LocalData.database.User login = db().getUserDao().load(1L);
        login.setUsername(phone);
        login.setPassword(PASS);
        db().getUserDao().update(login);
        launch();
        assertEquals(phone, MainActivity.user.getTelp());
        assertEquals("Budi", MainActivity.user.getNama());
    }

    /** The splash with the server's version answer, not run past its dialog. */
    static ActivityController<ScreenPause> splash() {
        // MainActivity starts the splash for result during setup; its recorded intent is replayed
        // into a fresh ScreenPause so the version check runs with the server's current answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ScreenPause.class, intent).setup();
    }

    @Test
    public void updateCheckOffersTheStoreAndARequiredOneClosesTheApp() {
        try {
            // With this pair the update is optional: the negative button closes only the splash
            // and MainActivity stays open.
            server.setLatestVersion(11, 1);
            ScreenPause pause = splash().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("Update Tersedia"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            assertTrue(pause.isFinishing());
            assertTrue(!MainActivity.activity.isFinishing());

            // With this pair the update is required: either button finishes both the splash and
            // MainActivity, and only the positive one also opens the store page.
            server.setLatestVersion(11, 11);
            for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                pause = splash().get();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
                settle();
                assertTrue(pause.isFinishing());
                assertTrue(MainActivity.activity.isFinishing());
                if (button == DialogInterface.BUTTON_POSITIVE)
                    assertEquals("market://details?id=com.cyrero.app", shadowOf(pause).getNextStartedActivity().getDataString());
            }
        } finally {
            // Restoring the answer in finally keeps a failed assertion from leaving the changed
            // version in place for the tests that follow.
            server.setLatestVersion(10, 1);
        }
    }

    /** The Profil tab of a signed-out user: the login/register choice, one of its buttons tapped. */
    static <T extends Activity> T fromProfilTab(MainActivity main, boolean register) {
        // Clearing the user first makes the Profil tab show the login/register choice fragment
        // instead of a profile.
        MainActivity.user = new User();
        main.botNavView.setSelectedItemId(R.id.profil);
        settle();
        // The choice fragment is looked up by tag only after settle, once the tab switch has put
        // it in place.
        app.format.LoginRegisterFragment choice = (app.format.LoginRegisterFragment)
                main.getSupportFragmentManager().findFragmentByTag("fragment_login_register");
        (register ? choice.registerButton : choice.loginButton).performClick();
        // next yields the screen the tapped button started; the generic T lets callers assign it
        // straight to Register or Login.
        return next(main);
    }

    /** Whether the screen asked for an SMS code (ValidatePhone started for result). */
    static boolean askedForCode(Activity from) {
        settle();
        // Drains every intent the screen started for result, so a ValidatePhone start anywhere in
        // the queue counts and the queue is left empty.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent().getClassName().equals(ValidatePhone.class.getName())) return true;
        return false;
    }

    /** ValidatePhone as started for result by the screen, once the SMS code was sent. */
    static ValidatePhone validatePhone(Activity from) {
        ValidatePhone v = startedFor(from, ValidatePhone.class);
        // Waiting for the content to show keeps callers from typing before smsInbox holds a code
        // for this number.
        until(() -> v.contentLayout.getVisibility() == View.VISIBLE);
        return v;
    }

    /** The user types the SMS code; the screen that asked gets the result. */
    static void enterCode(Activity from, ValidatePhone v) {
        // smsInbox is keyed by the number in the form ValidatePhone uses, e.g. "+62" in place of
        // the leading 0, as the number-check test asserts.
        v.codeEntry.setText(PhoneAuthProvider.smsInbox.get(v.phoneNumber));
        // back hands v's result to from; RESULT_OK proves the code was accepted before the caller
        // goes on.
        back(v, from);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
    }

    /**
     * Only the five fields the tests vary come in as arguments. The spinners take province 1 and
     * kabupaten 2, and the address fields are fixed; the register test's address assertion reads
     * all of these back.
     */
    static void fill(Register r, String nama, String telp, String pass, String conf, String pin) {
        choose(r.spnProvinsi, 1);
        choose(r.spnKabupaten, 2);
        r.etNama.setText(nama);
        r.etTelp.setText(telp);
        r.etPassword.setText(pass);
        r.etConfirmPassword.setText(conf);
        r.etAlamat.setText("Jl. Mawar 5");
        r.etRt.setText("3");
        r.etRw.setText("7");
        r.etKelurahan.setText("Karuwisi");
        r.etKecamatan.setText("Panakkukang");
        r.etPin.setText(pin);
    }

    @Test
    public void registerVerifiesThePhoneAndSignsTheNewUserIn() {
        MainActivity main = home();
        Register reg = fromProfilTab(main, true);
        String phone = phone();
        fill(reg, "Siti", phone, "rahasia1", "rahasia1", "4321");
        reg.btnRegister.performClick();
        ValidatePhone v = validatePhone(reg);
        // The wrong code is whichever of two fixed codes differs from the one sent, so it is wrong
        // whatever smsInbox holds.
        v.codeEntry.setText("000000".equals(PhoneAuthProvider.smsInbox.get(v.phoneNumber)) ? "111111" : "000000");
        // After the invalid-code toast the same screen must still accept the right code through
        // enterCode.
        until(() -> "Kode yang dimasukkan tidak valid".equals(ShadowToast.getTextOfLatestToast()));
        enterCode(reg, v);
        until(() -> phone.equals(MainActivity.user.getTelp()));
        assertTrue(reg.isFinishing());
        // The server keeps one address string, built from street, Rt, Rw, Kelurahan, Kecamatan,
        // Kabupaten and Provinsi in that order.
        assertEquals("Jl. Mawar 5 Rt. 3 Rw. 7, Kelurahan Karuwisi, Kecamatan Panakkukang, Kabupaten Gowa, Provinsi Sulawesi Selatan",
                server.userByPhone(phone).alamat);
        assertEquals("4321", server.userByPhone(phone).pin);
        // the stored login (a BCrypt hash of the password) signs in again at the next start
        MainActivity.user = new User();
        launch();
        assertEquals("Siti", MainActivity.user.getNama());
    }

    @Test
    public void loginVerifiesThePhoneAndSignsIn() throws Exception {
        String phone = account();
        MainActivity.user = new User();
        Login login = fromProfilTab(home(), false);
        // The number is typed without its first character, yet the test still signs into the same
        // account, so Login must accept that form.
        login.edtTelp.setText(phone.substring(1));
        login.edtPass.setText(PASS);
        login.btnLogin.performClick();
        enterCode(login, validatePhone(login));
        until(() -> phone.equals(MainActivity.user.getTelp()));
        assertTrue(login.isFinishing());
        // After login, row 1 keeps the password as typed. The reset and Register keep a BCrypt
        // hash instead.
        assertEquals(PASS, db().getUserDao().load(1L).getPassword());
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        String phone = account();
        MainActivity.user = new User();
        // Without clearing them, the cekJasa check below could pass on credentials left over from
        // account().
        ApiClient.setCredentials(null, null);
        Login login = fromProfilTab(home(), false);
        login.edtTelp.setText(phone);
        login.tvForget.performClick();
        ForgetPassword forget = next(login);
        forget.nextButton.performClick();
        ValidatePhone v = validatePhone(forget);
        enterCode(forget, v);
        ChangeForgetPassword change = next(forget);
        change.edtPass.setText("baru123");
        // A mismatching confirmation must keep the screen open and put the message into its
        // layout, not just a toast.
        change.edtConfPass.setText("baru124");
        change.btnSave.performClick();
        settle();
        assertTrue(texts(change.getWindow().getDecorView()).contains("Password tidak sesuai"));
        change.edtConfPass.setText("baru123");
        change.btnSave.performClick();
        until(change::isFinishing);
        // Saving finishes both the reset screen and the Login that led to it.
        assertTrue(login.isFinishing());
        // the reset signs the next calls and keeps the login in row 1 (a BCrypt hash, as Register keeps it)
        assertTrue(api().cekJasa().execute().body().isStatus());
        assertTrue(BCrypt.checkpw("baru123", db().getUserDao().load(1L).getPassword()));
        MainActivity.user = new User();
        launch();
        assertEquals(phone, MainActivity.user.getTelp());
    }

    @Test
    public void logoutUnbindsTheDeviceAndForgetsTheLogin() throws Exception {
        String phone = account(), token = "tok" + phone;
        MainActivity main = signedIn(phone, token);
        // Before logout the server maps the device token to this account; after logout that
        // mapping must be gone.
        assertEquals(server.userByPhone(phone).id, (long) server.tokenUser(token));
        main.botNavView.setSelectedItemId(R.id.profil);
        settle();
        main.findViewById(R.id.tvLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> MainActivity.user.getId() == null);
        assertNull(server.tokenUser(token));
        assertEquals(R.id.home, main.botNavView.getSelectedItemId());
        // Logout also switches to Home and puts the "username" placeholder back into row 1, so the
        // next start signs no one in.
        assertEquals("username", db().getUserDao().load(1L).getUsername());
    }

    @Test
    public void registerRefusesIncompleteFormsShortAndTakenNumbers() throws Exception {
        String taken = account();
        Register reg = fromProfilTab(home(), true);
        // Each row holds name, phone, password, confirmation, PIN and the expected message. An
        // empty name, a three-digit PIN and a mismatched confirmation share one message; the
        // nine-digit number and the taken number each have their own.
        String[][] cases = {
                {"", "08581234567", "rahasia1", "rahasia1", "1234", "Data Harus Terisi Semua"},
                {"Siti", "08581234567", "rahasia1", "rahasia1", "123", "Data Harus Terisi Semua"},
                {"Siti", "08581234567", "rahasia1", "rahasia2", "1234", "Data Harus Terisi Semua"},
                {"Siti", "085812345", "rahasia1", "rahasia1", "1234", "Masukkan nomor telepon yang valid"},
                {"Siti", taken, "rahasia1", "rahasia1", "1234", "Nomor sudah terdaftar"}};
        for (String[] c : cases) {
            fill(reg, c[0], c[1], c[2], c[3], c[4]);
            reg.btnRegister.performClick();
            // The button coming back enabled marks the end of each attempt, including the server
            // round trip for the taken number.
            until(() -> reg.btnRegister.isEnabled());
            assertTrue(c[5], shown(reg).contains(c[5]));
        }
        // None of the refused forms may reach the SMS code step.
        assertTrue(!askedForCode(reg));
    }

    @Test
    public void loginRefusesEmptyFieldsUnknownNumbersAndWrongPasswords() throws Exception {
        String phone = account();
        Login login = fromProfilTab(home(), false);
        login.btnLogin.performClick();
        assertEquals("Harap isi semua data data yang dibutuhkan", ShadowToast.getTextOfLatestToast());
        // An unknown number and the right number with a wrong password both show llNotFound while
        // the form stays visible. Hiding it before each try makes every wait see the new answer.
        for (String[] c : new String[][]{{phone(), "rahasia1"}, {phone, "rahasia2"}}) {
            login.llNotFound.setVisibility(View.GONE);
            login.edtTelp.setText(c[0]);
            login.edtPass.setText(c[1]);
            login.btnLogin.performClick();
            until(() -> login.llNotFound.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, login.form.getVisibility());
        }
        assertTrue(!askedForCode(login));
    }

    @Test
    public void theNumberCheckServesRegisterAndForgottenPassword() throws Exception {
        // a free number: Register goes on to the SMS code, ForgetPassword has no account to reset
        String free = phone();
        Login login = fromProfilTab(home(), false);
        login.edtTelp.setText(free);
        login.tvForget.performClick();
        ForgetPassword forget = next(login);
        forget.nextButton.performClick();
        until(() -> forget.nextButton.isEnabled());
        assertTrue(!askedForCode(forget));
        Register reg = fromProfilTab(home(), true);
        fill(reg, "Siti", free, "rahasia1", "rahasia1", "1234");
        reg.btnRegister.performClick();
        // ValidatePhone receives the number in international form, with "+62" replacing the
        // leading 0.
        assertEquals("+62" + free.substring(1), validatePhone(reg).phoneNumber);
    }

    @Test
    public void loginShowsItsFormAgainWhenTheNumberCheckFails() throws Exception {
        String phone = account();
        Login login = fromProfilTab(home(), false);
        // offline gives Login an API whose number check fails; the form must come back and the
        // button must be re-enabled.
        login.apiInterface = offline(AppHost::api);
        login.edtTelp.setText(phone);
        login.edtPass.setText(PASS);
        login.btnLogin.performClick();
        until(login.btnLogin::isEnabled);
        assertEquals(View.VISIBLE, login.form.getVisibility());
    }

    @Test
    public void validatePhoneClosesOnABadNumberAndTakesTheCodeAgainAfterAFailedSignIn() {
        Intent bad = new Intent(app, ValidatePhone.class).putExtra("telp", "0211234567");
        // This number is refused during setup, so the screen is already finishing when setup
        // returns.
        assertTrue(Robolectric.buildActivity(ValidatePhone.class, bad).setup().get().isFinishing());
        ValidatePhone v = Robolectric.buildActivity(ValidatePhone.class,
                new Intent(app, ValidatePhone.class).putExtra("telp", phone())).setup().get();
        until(() -> v.contentLayout.getVisibility() == View.VISIBLE);
        // Swapping firebaseAuth after the code was sent makes sign-in with the correct code fail.
        // The screen must then re-enable the entry and keep its content visible for another try.
        v.firebaseAuth = new FirebaseAuth() {
            @Override
            public Task<AuthResult> signInWithCredential(AuthCredential credential) {
                return Tasks.forException(new FirebaseNetworkException("network error"));
            }
        };
        v.codeEntry.setText(PhoneAuthProvider.smsInbox.get(v.phoneNumber));
        until(v.codeEntry::isEnabled);
        assertEquals(View.VISIBLE, v.contentLayout.getVisibility());
    }

    @Test
    public void logoutAsksAgainAfterBackAndGoesWithOnlyTheLoginStored() throws Exception {
        MainActivity main = ProfileTest.profil(account());
        // Removing row 2 checks that logout still completes with only the login row stored.
        db().getUserDao().deleteByKey(2L);
        main.findViewById(R.id.tvLogout).performClick();
        // Cancelling the first dialog must not log out, and a second tap must show the question
        // again.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        main.findViewById(R.id.tvLogout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> MainActivity.user.getId() == null);
        assertEquals("username", db().getUserDao().load(1L).getUsername());
    }

    /**
     * Reads every adapter item's text, so spinner contents can be compared as plain lists.
     */
    static List<String> entries(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(spinner.getAdapter().getItem(i).toString());
        return out;
    }

    /** The user picks province 2, then 1 and 2 again before 1's areas are in: the second spinner offers 2's alone. */
    static void provinceChangedBeforeItsAnswer(Spinner provinces, Spinner areas) {
        choose(provinces, 2);
        // More than one entry is taken as the point where province 2's list has arrived.
        until(() -> areas.getCount() > 1);
        List<String> second = entries(areas);
        for (int p : new int[]{1, 2}) {
            provinces.setSelection(p);
            // The listener is called directly after each setSelection, so both requests are sent
            // before either answer lands.
            provinces.getOnItemSelectedListener().onItemSelected(provinces, null, p, p);
        }
        until(() -> entries(areas).equals(second));
        // settle after the match lets any late answer for province 1 arrive; the final assertion
        // proves it did not replace province 2's list.
        settle();
        assertEquals(second, entries(areas));
    }

    @Test
    public void registerOffersTheKabupatensOfTheLastChosenProvince() {
        Register reg = fromProfilTab(home(), true);
        provinceChangedBeforeItsAnswer(reg.spnProvinsi, reg.spnKabupaten);
    }
}
