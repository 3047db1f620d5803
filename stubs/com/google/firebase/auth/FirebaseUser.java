// Stand-in for Firebase Auth (not served here): the signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    final String email;

    FirebaseUser(String email) {
        this.email = email;
    }
}
