/*
 * Runs a fingerprint scan only while this dialog is in the foreground: onResume starts one through
 * FingerprintManager.authenticate with the crypto object given to setCryptoObject, and onPause
 * cancels it. The cancellation signal and the mSelfCancelled flag are shared by stopListening and
 * the callback, so that the error a cancel brings is kept off the screen. Errors, help hints and
 * failed attempts go to the status text in red. On success the dialog drops its signal, dismisses
 * itself and calls the host LoginActivity's onAuthenticatedSuccess.
 */
package com.ralrinix.android.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.LoginActivity;

/**
 * Dialog of the fingerprint login: listens to the fingerprint reader with the given crypto object
 * while it is shown, and on success closes and calls LoginActivity.onAuthenticatedSuccess().
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    /**
     * What the dialog asks for.
     */
    public enum Stage {
        /**
         * The only stage there is; onResume starts the reader only in this stage.
         */
        FINGERPRINT
    }

    /**
     * Parsed once, when the class loads; used for every message that showError writes.
     */
    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");

    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT;
    /**
     * Non-null only while a scan is running; stopListening takes a null value to mean there is
     * nothing to cancel.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * Set just before this dialog cancels its own scan, so onAuthenticationError skips that error;
     * startListening clears it for each new scan.
     */
    private boolean mSelfCancelled;
    /**
     * Null until onCreateView has run; showError checks for that, so an early error is dropped.
     */
    private TextView mStatusTxt;

    public FingerprintAuthenticationDialogFragment() {
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog, and then no title is
        // set.
        if (getDialog() != null) {
            getDialog().setTitle("Sign in");
        }
        View view = inflater.inflate(R.layout.fingerprint_authentication_dialog_fragment, container, false);
        mStatusTxt = (TextView) view.findViewById(R.id.fingerprintStatusTxt);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a scan that onPause cancelled starts again when the dialog
        // comes back.
        if (mStage == Stage.FINGERPRINT) {
            startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        // With no fingerprint service the error is shown and no signal is made, so the later
        // stopListening does nothing.
        if (fingerprintManager == null) {
            showError("Fingerprint is not available");
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        // Flags 0; the null last argument is the optional handler for the callbacks.
        fingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, mAuthenticationCallback, null);
    }

    private void stopListening() {
        if (mCancellationSignal != null) {
            // The error callback that the cancel brings is not shown.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Cleared so that a second stopListening, from a later pause, does not cancel again.
            mCancellationSignal = null;
        }
    }

    private void showError(CharSequence message) {
        if (mStatusTxt != null) {
            mStatusTxt.setText(message);
            mStatusTxt.setTextColor(ERROR_COLOR);
        }
    }

    /**
     * One callback object serves every scan that this dialog starts.
     */
    private final FingerprintManager.AuthenticationCallback mAuthenticationCallback =
            new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!mSelfCancelled) {
                        showError(errString);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    showError(helpString);
                }

                @Override
                public void onAuthenticationFailed() {
                    // Only a rejected finger; the scan goes on, so the user can simply try again.
                    showError("Fingerprint not recognized. Try again");
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // The reader is done; nothing is left to cancel.
                    mCancellationSignal = null;
                    // The activity is taken before dismiss(), so the reference is held even once
                    // dismissing detaches the fragment.
                    Activity activity = getActivity();
                    dismiss();
                    // Any other host gets only the dismiss.
                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).onAuthenticatedSuccess();
                    }
                }
            };
}
