/*
 * Shows the app's version name after a translated label, and hides the logo when the configuration
 * flag is "0". Each part runs in its own try block, so if one fails the other is still done.
 */
package torsarel.pisos.appclient.fragments;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;

public class VersionFragment extends Fragment {

    public static final String TAG = VersionFragment.class.getSimpleName();

    public static VersionFragment newInstance(){
        return new VersionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version, container, false);

        try {
            TextView versionText = (TextView) view.findViewById(R.id.version);
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // For example, the label "Version" and a versionName of "2.1" give "Version 2.1".
            versionText.setText(Translation.get("version") + " " + pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ImageView logoPisos = (ImageView) view.findViewById(R.id.logo_pisos);
            // Only the exact string "0" hides the logo, and INVISIBLE keeps its space in the
            // layout. Any other value leaves it shown.
            if(Configuracion.getInstance().getOcultarLogoPisos().equals("0") ){
                logoPisos.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
