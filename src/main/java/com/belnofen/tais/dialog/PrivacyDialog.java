/*
 * Shows a non-cancelable privacy prompt whose link opens AgreementActivity while the dialog stays
 * up, and whose two buttons close it and then report agree or refuse to the listener given at
 * construction.
 */
package com.belnofen.tais.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.AgreementActivity;

/**
 * Asks the user to accept the privacy terms (the agreement screen opens from the link). Agree and
 * refuse both close the dialog and tell the listener.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private final OnPrivacyListener listener;

    public PrivacyDialog(@NonNull Context context, OnPrivacyListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside touches cannot close the prompt, so it ends only through agree
        // or refuse.
        setCancelable(false);
        findViewById(R.id.tvPrivacyLink).setOnClickListener(this);
        findViewById(R.id.tvAgree).setOnClickListener(this);
        findViewById(R.id.tvRefuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvPrivacyLink) {
            getContext().startActivity(new Intent(getContext(), AgreementActivity.class));
            // Returns before dismiss, so the prompt is still there when the user comes back from
            // the agreement screen.
            return;
        }
        // Dismiss comes before the callback, so the listener runs with the dialog already closing.
        dismiss();
        if (id == R.id.tvAgree) {
            listener.onAgree();
        } else {
            listener.onRefuse();
        }
    }

    public interface OnPrivacyListener {
        void onRefuse();

        void onAgree();
    }
}
