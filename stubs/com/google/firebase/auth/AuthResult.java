// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// the result type of a successful FirebaseAuth.signInWithCredential (the app reads nothing from it).
package com.google.firebase.auth;

public interface AuthResult {
}
