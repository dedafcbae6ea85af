// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// verifyPhoneNumber makes a random 6-digit code for the number and "sends" it to smsInbox (the last code per
// phone number, read by a run as the phone's owner would read the SMS), then reports onCodeSent on the main
// thread. No automatic retrieval: the user types the code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    /** The SMS inbox: phone number -> the last code sent to it. */
    public static final Map<String, String> smsInbox = new ConcurrentHashMap<>();
    /** Verification id -> the code sent with it. */
    static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout, unit and activity are ignored and the number is never checked, so neither
     * onVerificationFailed nor onVerificationCompleted is ever called. Firebase reports a
     * malformed number through onVerificationFailed.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        final String code = String.format("%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        sentCodes.put(verificationId, code);
        smsInbox.put(phoneNumber, code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** Sends a new code, as the first call does. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    /**
     * The Firebase callbacks also have onCodeAutoRetrievalTimeOut, which this class lacks.
     */
    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
