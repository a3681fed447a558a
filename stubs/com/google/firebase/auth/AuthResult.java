// Stand-in for Firebase Auth (not served here): the result type of a sign-in Task.
// The app only checks whether the task succeeded, so this carries nothing it reads.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
