package torsarel.pisos.appclient.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import torsarel.pisos.R;
import torsarel.pisos.appclient.models.Translation;

/**
 * Asks whether to leave the app. Shown by MenuActivity when Back is pressed on Home. Yes finishes
 * the host activity; no only closes the dialog.
 */
public class ExitAppDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "ExitAppDialogFragment";

    public ExitAppDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Texts come from the translations. A key missing in the current language falls back to
        // the Spanish text.
        String title = Translation.get("salir");
        String message = Translation.get("desea_salir_aplicacion");
        if (title == null) {
            title = "Salir";
        }
        if (message == null) {
            message = "¿Desea salir de la aplicación?";
        }

        return new AlertDialog.Builder(getActivity(), R.style.DialogFragment)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getActivity().finish();
                            }
                        })
                .setNegativeButton(android.R.string.no, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
