/*
 * Signs the user in with Google, exchanges the Google ID token for a Firebase credential, and then
 * shows the account's details along with data buttons whose clicks are passed on to MainActivity.
 * onCreate builds the GoogleSignInClient and gets FirebaseAuth; onCreateView binds the buttons to
 * onClick; startSignIn launches the Google sign-in screen with request code 9001, and its result
 * comes back through onActivityResult into firebaseAuthWithGoogle. updateUI switches the buttons
 * between signed-in and signed-out and is the one place here that writes
 * MoneyListStore.currentUser, so the store follows the latest result. progressDialog is shown
 * while Firebase signs in and hidden by updateUI, by the completion listener and by onDestroy.
 */
package xyz.obviren.moneylist.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import util.ToastHelper;

import app.storage.MoneyListStore;

import xyz.obviren.moneylist.MainActivity;
import xyz.obviren.moneylist.R;

/**
 * Login with Google
 */
@SuppressWarnings("all")
public class GoogleSignInFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate; onStart still checks for null and shows the signed-out state in that case.
     */
    private FirebaseAuth auth;

    /**
     * Created lazily in showProgress and then reused for every later sign-in.
     */
    public ProgressDialog progressDialog;
    private GoogleSignInClient signInClient;

    private TextView emailText;
    private TextView uidText;

    /**
     * Set in onCreateView; updateUI and the failure path check it before looking up buttons
     * through it.
     */
    private View rootView;

    @Override
    public void onStart() {
        super.onStart();
        // Update the UI with the current sign-in state
        if (this.auth != null) {
            // Firebase keeps the signed-in user between sessions, so a returning user appears
            // signed in without running the Google flow again.
            FirebaseUser currentUser = this.auth.getCurrentUser();
            updateUI(currentUser);
        }
        else{
            updateUI(null);
        }
        setupActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Must match the request code used in startSignIn; results for any other code are
            // ignored.
            case 9001:
                try {
                    // Missing result data is handled the same as a failed sign-in.
                    if (data != null) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        // Google Sign In was successful, authenticate with Firebase
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        firebaseAuthWithGoogle(account);
                    }else{
                        Log.e("MoneyCalculator", "error: Google sign in failed.");
                        Toast.makeText(getActivity(), "error: Google sign-in failed.", Toast.LENGTH_LONG).show();
                        updateUI(null);
                    }
                } catch (ApiException e) {
                    // Google Sign In failed, update UI appropriately
                    Toast.makeText(getActivity(), "error: Google sign-in failed. " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    Log.e("MoneyCalculator", "error: Google sign-in failed. " + e.getLocalizedMessage(), e);
                    updateUI(null);
                }
                break;
            default:
                break;
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        // A null account returns before the progress dialog is shown, so nothing is left for
        // hideProgress to clear.
        if (acct == null) { return; }
        showProgress();

        // Only the ID token is passed and the access token is null; the token exists only because
        // onCreate asks for it with requestIdToken.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("MoneyCalculator", "signInWithCredential:success");
                            FirebaseUser user = auth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.e("MoneyCalculator", "signInWithCredential:failure", task.getException());
                            if (rootView != null) {
                                Snackbar.make(rootView.findViewById(R.id.login), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            }
                            updateUI(null);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * Firebase is signed out right away; Google access is then revoked, so the next sign-in must
     * grant consent again, and the UI is reset only after the revoke completes.
     */
    private void signOutAndRevoke() {
        // Firebase sign out
        auth.signOut();

        // Google revoke access
        signInClient.revokeAccess().addOnCompleteListener(requireActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // UI updates with signed-out user's information
                updateUI(null);
            }
        });
    }

    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Unlike signOutAndRevoke, this signs out of the Google client but keeps the app's granted
     * access.
     */
    private void signOut() {
        auth.signOut();
        signInClient.signOut().addOnCompleteListener(requireActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                updateUI(null);
            }
        });
    }

    private void updateUI(FirebaseUser user) {
        // Called on every path, success or failure, so no sign-in outcome leaves the progress
        // dialog up.
        hideProgress();
        if (user != null) {
            // Stays empty when the account has no email, so the email line is blank but the uid
            // line is still set.
            String str = "";
            if (user.getEmail() != null) {
                str += getString(R.string.google_status_fmt, user.getEmail());
            }
            // Any exception from the view updates is caught and shown as a toast, so
            // MoneyListStore.currentUser is still written afterwards.
            try {
                emailText.setText(str);

                uidText.setText(getString(R.string.firebase_status_fmt, user.getUid()));
                if (rootView != null) {
                    rootView.findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                    rootView.findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.btn_restore).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.btn_upload).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showToast(getActivity(), "error: " + e.getLocalizedMessage());
            }
            MoneyListStore.currentUser = user;
        } else {
            try {
                emailText.setText(getString(R.string.signed_out));
                uidText.setText("-");
                if (rootView != null) {
                    rootView.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btn_restore).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btn_upload).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showToast(getActivity(), "error: " + e.getLocalizedMessage());
            }
            MoneyListStore.currentUser = null;
        }
    }

    private void setupActionBar() {
        // requireActivity throws if the fragment is detached, unlike getActivity elsewhere, which
        // returns null.
        ActionBar supportActionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (supportActionBar == null) {
            Log.e("MoneyCalculator", "no actionbar.");
            return;
        }

        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onDestroy() {
        // The sign-in listener is bound to the activity, so it can't dismiss the dialog after this.
        hideProgress();
        super.onDestroy();
    }

    public void hideProgress() {
        // Does nothing when no dialog was ever created or it is already hidden, so callers can
        // call it on any path.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the data buttons act only while an activity is
        // attached.
        int id = v.getId();
        if (id == R.id.sign_in_button) {
            startSignIn();
        }
        else if (id == R.id.sign_out_button) {
            signOut();
        }
        else if (id == R.id.disconnect_button) {
            signOutAndRevoke();
        }
        else if (id == R.id.btn_upload) {
            if (getActivity() != null) {
                ((MainActivity)getActivity()).showExportDialog();
            }
        }
        else if (id == R.id.btn_restore) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showRestoreDialog();
            }
        }
        else if (id == R.id.btn_delete) {
            if (getActivity() != null) {
                ((MainActivity)requireActivity()).getDataManager().deleteData();
            }
        }
        else if (id == R.id.btn_backup_to_local) {
            if (getActivity() != null) {
                ((MainActivity)requireActivity()).getDataManager().backupToLocal();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

      // Needs an attached activity, so this must run in onCreate or later.
      signInClient = GoogleSignIn.getClient(getActivity(), gso);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datamanager_buttons, container, false);

        if (view != null) {
            rootView = view;
            // Buttons
            emailText = view.findViewById(R.id.tv_user_email);
            uidText = view.findViewById(R.id.tv_user_uid);
            // The uid line stays hidden even though updateUI keeps writing its text.
            uidText.setVisibility(View.GONE);
            {
                View btn;
                btn = view.findViewById(R.id.sign_in_button);
                btn.setOnClickListener(GoogleSignInFragment.this);

                btn = view.findViewById(R.id.sign_out_button);
                btn.setOnClickListener(GoogleSignInFragment.this);

                btn = view.findViewById(R.id.disconnect_button);
                btn.setOnClickListener(GoogleSignInFragment.this);

                btn = view.findViewById(R.id.btn_delete);
                btn.setOnClickListener(GoogleSignInFragment.this);

                btn = view.findViewById(R.id.btn_backup_to_local);
                btn.setOnClickListener(GoogleSignInFragment.this);

                btn = view.findViewById(R.id.btn_restore);
                btn.setOnClickListener(GoogleSignInFragment.this);

                btn = view.findViewById(R.id.btn_upload);
                btn.setOnClickListener(GoogleSignInFragment.this);
            }
        }
        else {
            // Reached only when inflation returns null; the fields stay unset and updateUI's calls
            // on them end in its catch blocks.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

}
