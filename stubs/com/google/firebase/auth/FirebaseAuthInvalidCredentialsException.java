// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// the failure of FirebaseAuth.signInWithCredential when the SMS code does not match.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    /**
     * Only a message is taken, while the Firebase class also takes an error code, which
     * getErrorCode returns.
     */
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
