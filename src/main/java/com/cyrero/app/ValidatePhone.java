/*
 * Verifies a phone number by SMS code with Firebase phone authentication and returns RESULT_OK to
 * the caller when sign-in succeeds. onCreate normalises the "telp" extra to +62 form, starts
 * verification, and wires a resend link and a six-digit code field. createCallbacks builds the
 * callback object shared by the first send and by resends; it stores the verification id and
 * resend token that the code field and the resend link use later. Countdown timers swap the
 * countdown text and the resend link, and attemptCount caps resends at four.
 */
package com.cyrero.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseSessionFactory;
import app.network.ApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.PinEntry;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import java.util.concurrent.TimeUnit;

public class ValidatePhone extends AppCompatActivity {

    public FirebaseAuth firebaseAuth;
    public String verificationId;
    public RelativeLayout progressLayout;
    public RelativeLayout contentLayout;
    /**
     * Counts resends. Resending is allowed while it is below 4, and back only closes the screen
     * when it equals 4.
     */
    public int attemptCount = 0;
    public PinEntry codeEntry;
    public TextView resendText, instructionText, countdownText;
    /**
     * Used both as the Firebase verification timeout and as the countdown length. After the first
     * onCodeSent countdown ends, it becomes 60000 * 2 - 1000 = 119000 ms, shown as 1:59.
     */
    public int timeoutMillis = 54000;
    public boolean isCountingDown = false; // Flag untuk mencegah multiple timer

    /**
     * Supplied by onCodeSent and passed back on resend so Firebase sends a new SMS for the same
     * number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneCallbacks;

    ApiInterface apiService = ApiClient.createRetrofit().create(ApiInterface.class);
    public TextView phoneText;
    /**
     * Stays null unless the normalised number starts with "+628".
     */
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone);
        DatabaseSessionFactory.createSession(this);

        progressLayout = findViewById(R.id.rlPBar);
        contentLayout = findViewById(R.id.container);
        codeEntry = findViewById(R.id.editTextCode);
        resendText = findViewById(R.id.tvResend);
        // The resend link stays disabled until onCodeSent enables it.
        resendText.setEnabled(false);

        // The progress view stays visible until a code has been sent.
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        instructionText = findViewById(R.id.text);
        phoneText = findViewById(R.id.tvNomor);

        firebaseAuth = FirebaseAuth.getInstance();

        String phone = getIntent().getStringExtra("telp");
        // Traces: "08123" loses its leading 0 and gets "+62", giving "+628123". "+628123" is kept
        // as is. "628123" becomes "+62628123", which fails the "+628" check and is rejected.
        if (phone.startsWith("0")) {
            phone = (String) phone.subSequence(1, phone.length());
        }
        if (!phone.startsWith("+62")) {
            phone = "+62" + phone;
        }
        if (phone.startsWith("+628")) {
            phoneNumber = phone;
        }

        phoneText.setText(phoneNumber);

        countdownText = findViewById(R.id.tvCD);
        resendText.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        instructionText.setVisibility(View.VISIBLE);

        // With an invalid number verification never starts, and the screen closes with no result set.
        if (phoneNumber != null && phoneNumber.startsWith("+628")) {
            startPhoneVerification(phoneNumber);
        } else {
            Toast.makeText(this, "Nomor Telepon tidak valid", Toast.LENGTH_SHORT).show();
            finish();
        }

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countdownText.setVisibility(View.VISIBLE);
                resendText.setVisibility(View.GONE);

                // Counts 0 through 3 pass, so four resends are possible.
                if (attemptCount < 4) {
                    new CountDownTimer(timeoutMillis, 1000) {
                        @Override
                        public void onFinish() {
                            isCountingDown = false;
                            countdownText.setVisibility(View.GONE);
                            resendText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Set on every tick so that onCodeSent, triggered by this resend, does
                            // not start a second countdown on top of this one.
                            isCountingDown = true;
                            // With 54000 ms the first tick shows about 53 s as "0:53". With 119000
                            // ms, 118 s shows as "1:58". Seconds are not zero-padded, so 65 s
                            // shows as "1:5".
                            long seconds = millisUntilFinished / 1000;
                            long minutes;
                            if (seconds / 60 > 0) {
                                minutes = seconds / 60;
                                seconds = seconds % 60;
                            } else minutes = seconds / 60;
                            countdownText.setText("Silahkan tunggu " + minutes + ":" + seconds + " untuk mengirim ulang kode");
                        }
                    }.start();

                    // Recreate callbacks untuk resend
                    createCallbacks();

                    // Gunakan verifyPhoneNumber dengan forceResend parameter
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            phoneNumber,
                            timeoutMillis, // Gunakan timeoutMillis yang sama
                            TimeUnit.MILLISECONDS,
                            ValidatePhone.this,
                            phoneCallbacks,
                            resendToken
                    );

                    // Incremented once the request is issued, whatever its outcome.
                    attemptCount++;
                } else {
                    Toast.makeText(ValidatePhone.this, "Harap periksa kembali nomor telepon yang anda daftarkan", Toast.LENGTH_LONG).show();
                }
            }
        });

        codeEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = codeEntry.getText().toString();

                // Fires at exactly six characters. Disabling the field stops a second submission
                // while sign-in runs. verificationId comes from onCodeSent, which is also what
                // makes this field visible.
                if (code.length() == 6) {
                    codeEntry.setEnabled(false);
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                    signInWithCredential(credential);

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    instructionText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void startPhoneVerification(String phoneNumber) {
        firebaseAuth = FirebaseAuth.getInstance();
        createCallbacks();

        // The first send passes no resend token; later sends use the token saved in onCodeSent.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                timeoutMillis,
                TimeUnit.MILLISECONDS,
                this,
                phoneCallbacks
        );
    }

    public void createCallbacks() {
        phoneCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                // The id is required by getCredential when the user types the code.
                verificationId = s;
                resendToken = forceResendingToken; // Simpan resend token
                resendText.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // When a resend countdown is already running, no extra timer is started.
                if (!isCountingDown) {
                    new CountDownTimer(timeoutMillis, 1000) {
                        @Override
                        public void onFinish() {
                            countdownText.setVisibility(View.GONE);
                            resendText.setVisibility(View.VISIBLE);
                            // Every later verification request and countdown uses this longer
                            // value.
                            timeoutMillis = 60000 * 2 - 1000;
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            long seconds = millisUntilFinished / 1000;
                            long minutes;
                            if (seconds / 60 > 0) {
                                minutes = seconds / 60;
                                seconds = seconds % 60;
                            } else minutes = seconds / 60;
                            countdownText.setText("Silahkan tunggu " + minutes + ":" + seconds + " untuk mengirim ulang kode");
                        }
                    }.start();
                }
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase can verify without a typed code (instant or automatic retrieval). The
                // same sign-in path is then used.
                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast.makeText(getApplicationContext(), "Verifikasi Gagal, silahkan coba beberapa saat lagi\n" + e, Toast.LENGTH_LONG).show();
                Log.e("FIREBASE", e.getMessage());
                // Closes without setting a result, so the caller does not receive RESULT_OK.
                finish();
            }
        };
    }

    public void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Intent in = new Intent();
                    // The empty intent carries nothing; RESULT_OK itself is the only signal to the
                    // caller.
                    setResult(RESULT_OK, in);
                    finish();
                } else {
                    Exception e = task.getException();
                    // The verification code entered was invalid
                    if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        // The field is re-enabled so the user can retype; reaching six characters
                        // again triggers a new attempt.
                        codeEntry.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "Kode yang dimasukkan tidak valid", Toast.LENGTH_SHORT).show();
                        contentLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        codeEntry.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "Verifikasi Gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_SHORT).show();
                        contentLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is blocked until all four resends are used; after that it closes the screen without
        // a result.
        if (attemptCount != 4) {
            Toast.makeText(this, "Harap tunggu sampai kode verifikasi didapatkan", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
