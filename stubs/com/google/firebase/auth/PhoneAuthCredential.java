// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// a verification id with the SMS code the user typed (made by PhoneAuthProvider.getCredential).
package com.google.firebase.auth;

/**
 * This stub has no getSmsCode, which the Firebase class has, and its fields are read only within
 * this package.
 */
public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
