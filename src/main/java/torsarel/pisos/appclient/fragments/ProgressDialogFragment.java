/*
 * Shows a spinner dialog with a message passed in through newInstance, and the user cannot close
 * it. The message is kept in the arguments bundle so it survives the fragment being re-created;
 * onCreate reads it before onCreateDialog uses it. Based on the platform DialogFragment, so it
 * must be shown with the platform fragment manager.
 */
package torsarel.pisos.appclient.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Window;

public class ProgressDialogFragment extends DialogFragment{

    public static final String TAG = ProgressDialogFragment.class.getSimpleName();
    private static final String ARG_MESSAGE = "message";
    private String mMessage;

    public static ProgressDialogFragment newInstance(String message){
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so touching outside the dialog does not close it; only code can dismiss
        // it.
        setCancelable(false);

        if(getArguments() != null){
            mMessage = getArguments().getString(ARG_MESSAGE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setMessage(mMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // requestFeature must run before the dialog content is set, which happens when it is first
        // shown, so calling it here is in time.
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks Back as handled. Every other key goes on to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return progressDialog;
    }
}
