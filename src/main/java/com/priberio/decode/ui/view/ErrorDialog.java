/*
 * Shows a message in an AlertDialog whose OK button finishes the host activity. Build it with
 * newInstance, which stores the message in the fragment arguments. Those arguments survive the
 * fragment being recreated, and onCreateDialog reads the message from them each time. A bare
 * constructor leaves getArguments() null, and onCreateDialog would then throw.
 */
package com.priberio.decode.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 错误提示框: shows the message; OK closes the screen that cannot work without it.
 */
public class ErrorDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        // Arguments must be set before the fragment is attached. Doing it here, right after
        // construction, keeps that order.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is read when the dialog is built, so OK finishes the activity that showed
        // it.
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.finish();
                    }
                })
                .create();
    }
}
