// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// a plain phone sign-in that accepts the code PhoneAuthProvider "sent" for the credential's verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Succeeds only when the credential carries the code sent for its verification id. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any credential other than a PhoneAuthCredential throws ClassCastException here, while
        // Firebase accepts every provider's credential.
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String sent = phone.verificationId == null ? null : PhoneAuthProvider.sentCodes.get(phone.verificationId);
        if (sent == null || !sent.equals(phone.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }
}
