// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// the credential type FirebaseAuth.signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
