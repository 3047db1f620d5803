// Stand-in for Firebase Auth (not served here): only the callbacks type the app declares a field of.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    public abstract static class OnVerificationStateChangedCallbacks {
    }
}
