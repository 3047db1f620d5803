// Stand-in for Firebase Auth (not served here): the result of a sign-in or sign-up.
package com.google.firebase.auth;

public class AuthResult {
    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
