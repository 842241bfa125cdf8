/*
 * The setters store the texts and listeners and return this so calls can be chained.
 * onCreateDialog reads them when the dialog is built, so they must be set before show. Both
 * buttons go through click, which passes the AlertDialog's button for that index to the listener,
 * or dismisses when no listener is set.
 */
package com.fendatro.sdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * A two-button question (title, text, left and right button). A button without a listener only
 * closes the dialog; the callers' listeners close it themselves.
 */
public class CommomDialog extends DialogFragment {
    private String title;
    private String content;
    private String rightText;
    /**
     * Text of the negative button.
     */
    private String liftText;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener liftClickListener;

    public CommomDialog() {
    }

    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Goes through DialogFragment.setCancelable, which decides whether back or a touch outside the
     * dialog closes it.
     */
    public CommomDialog setDiaCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public CommomDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public CommomDialog setLiftText(String liftText) {
        this.liftText = liftText;
        return this;
    }

    public CommomDialog setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    public CommomDialog setLiftClickListener(View.OnClickListener listener) {
        this.liftClickListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built from whatever the fields hold at this moment; a null title or
        // message leaves that part out.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(rightClickListener, dialog, which);
                    }
                })
                .setNegativeButton(liftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(liftClickListener, dialog, which);
                    }
                })
                .create();
    }

    private void click(View.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so getButton returns the button that
            // was pressed, and the listener gets it as its View.
            listener.onClick(((AlertDialog) dialog).getButton(which));
        } else {
            dismiss();
        }
    }
}
