// Stand-in for Firebase Auth (not served here): a local sign-in service. Signing in with a
// credential always succeeds. The user's uid and email are read from the ID token when it is a
// JWT ("sub" and "email" in its payload); otherwise the uid is derived from the token and the
// email is null.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential == null) {
            source.setException(new IllegalArgumentException("credential must not be null"));
            return source.getTask();
        }
        FirebaseUser user = userFromToken(credential.getIdToken());
        currentUser = user;
        source.setResult(new AuthResult(user));
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    private static FirebaseUser userFromToken(String idToken) {
        String uid = null;
        String email = null;
        JsonObject payload = jwtPayload(idToken);
        if (payload != null) {
            uid = stringMember(payload, "sub");
            email = stringMember(payload, "email");
        }
        if (uid == null) {
            uid = localUid(idToken);
        }
        return new FirebaseUser(uid, email);
    }

    // Returns the JSON payload of a JWT, or null when the token is not one.
    private static JsonObject jwtPayload(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(parts[1]);
            JsonElement element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stringMember(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        String value = element.getAsString();
        return value.isEmpty() ? null : value;
    }

    private static String localUid(String token) {
        if (token == null) {
            return "local-user";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(token.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("local-");
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", hash[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "local-" + Integer.toHexString(token.hashCode());
        }
    }
}
