package com.belnofen.tais.dialog;

import android.content.Context;

import dialog.SaveDialog;

/**
 * The name prompt of the Wave tab's drawing screen: SaveDialog, whose cancel is called discard.
 */
public class SavePatternDialog extends SaveDialog {

    public interface OnSaveListener {
        void onDiscard();

        void onSave(String name);
    }

    public SavePatternDialog(Context context, final OnSaveListener listener) {
        super(context);
        setListener(new SaveDialogListener() {
            @Override
            public void onSave(String name) {
                listener.onSave(name);
            }

            @Override
            public void onCancel() {
                listener.onDiscard();
            }
        });
    }
}
