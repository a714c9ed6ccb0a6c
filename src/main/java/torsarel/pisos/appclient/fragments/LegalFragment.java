/*
 * Shows a modal dialog whose body is HTML text read from the translations and rendered into a
 * single TextView, with one OK button that closes it. onCreate applies the dialog style first,
 * then onCreateDialog builds the AlertDialog with that same style. The static fromHtml helper
 * picks the HTML parsing call that matches the platform level, and any caller can use it.
 */
package torsarel.pisos.appclient.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.models.Translation;

public class LegalFragment extends AppCompatDialogFragment {

    public static final String TAG = LegalFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect when it runs before the dialog is created, so it has to be in
        // onCreate and not in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.DialogFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_dialog_avisolegal, null);
        TextView txtTexto = (TextView) view.findViewById(R.id.txtTexto);

        String texto = Translation.get("component_Texto_libre_text_texto_11");
        // If the translation is missing, the text view keeps whatever text the layout gives it.
        if(texto != null){
            txtTexto.setText(fromHtml(texto));
        }

        builder.setView(view);

        // Add action buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling, not dismissing, also passes through the fragment's onCancel before
                // the dialog closes.
                dialog.cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        // From API 24 the one-argument fromHtml is deprecated. FROM_HTML_MODE_LEGACY gives the
        // same block spacing as the older call, so the text looks the same on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
