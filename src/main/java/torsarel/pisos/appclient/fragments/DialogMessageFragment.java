package torsarel.pisos.appclient.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import torsarel.pisos.R;
import torsarel.pisos.appclient.models.Translation;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DialogMessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialogMessageFragment extends AppCompatDialogFragment {
    public static final String TAG = "DialogMessageFragment";

    private static final String ARG_MSG = "msg";
    private static final String ARG_TITLE_DIALOG = "title_dialog";
    private static final String ARG_GO_BACK = "go_back";

    private String mMessage;
    private String mTitleDialog;
    /**
     * Boxed value, set only from the arguments in onCreate. newInstance always supplies it.
     */
    private Boolean mGoBack;


    public DialogMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DialogMessageFragment.
     */
    public static DialogMessageFragment newInstance(String mTitleDialog, String mMsg, boolean goBack) {
        DialogMessageFragment fragment = new DialogMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, mMsg);
        args.putString(ARG_TITLE_DIALOG, mTitleDialog);
        args.putBoolean(ARG_GO_BACK, goBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitleDialog = getArguments().getString(ARG_TITLE_DIALOG);
            mMessage = getArguments().getString(ARG_MSG);
            mGoBack = getArguments().getBoolean(ARG_GO_BACK);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            Translation.getInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is not cancelable, so only the positive button closes it. Title and message
        // come straight from the arguments. The fragment's flag is the one the dialog gets.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity(), R.style.DialogFragment)
                .setTitle(mTitleDialog)
                .setMessage(mMessage)
                .setCancelable(false).setPositiveButton(android.R.string.yes, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (mGoBack) {
                                    // The host handles this like the Back key, which leaves the
                                    // screen that requested the message.
                                    getActivity().onBackPressed();
                                }

                            }
                        })
                .create();
    }


}
