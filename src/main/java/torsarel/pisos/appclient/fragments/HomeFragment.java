/*
 * Home screen that shows the agency logo, name, slogan, a search button and a "near me" switch.
 * onCreate decodes a logo file from the app's private files directory and gets the analytics
 * tracker. onCreateView fills the screen only when that logo was decoded. The switch starts from
 * MenuActivity's localization state, and its changes and the button clicks go to the host activity
 * through the listener stored in onAttach. Each resume reports a screen view.
 */
package torsarel.pisos.appclient.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentHomeInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private static final String ARG_LOGO_BYTES = "logoBitmap";
    public static final String TAG = "HomeFragment";
    /**
     * Null when the file is missing or cannot be decoded. In that case onCreateView returns the
     * bare layout without texts or listeners.
     */
    private Bitmap mAgenciaLogo;
    private OnFragmentHomeInteractionListener mListener;
    /**
     * Assigned only in onCreateView's logo branch, so it is null when no logo was decoded.
     */
    private Switch mSwitchCercaDeMi;
    private Tracker mTracker;
    private final String mScreenNameAnalytics = "Home";


    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PisosAnalyticsApplication application = (PisosAnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Joins the files directory path with "/applogo.png". For example, a directory "/d/files"
        // gives "/d/files/applogo.png".
        mAgenciaLogo = BitmapFactory.decodeFile(String.format("%s%s", getActivity().getBaseContext().getFilesDir(), "/applogo.png"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        if (mAgenciaLogo != null) {
            ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
            RelativeLayout relativeLayoutFondoInfo = (RelativeLayout) view.findViewById(R.id.relativeLayoutFondoInfo);
            LinearLayout buttonHome = (LinearLayout) view.findViewById(R.id.buttonHome);
            TextView textoBotonHome = (TextView) view.findViewById(R.id.textoBotonHome);
            ImageView imgIconBuscarHome = (ImageView) view.findViewById(R.id.imgIconBuscarHome);
            TextView txtAgencia = (TextView) view.findViewById(R.id.txtAgencia);
            TextView txtSlogan = (TextView) view.findViewById(R.id.txtSlogan);
            TextView txtCercadeMi = (TextView) view.findViewById(R.id.txtCercadeMi);
            mSwitchCercaDeMi = (Switch) view.findViewById(R.id.switchCercaDeMi);
            // The initial state is set before the listener is attached, so restoring it does not
            // report a change to the activity.
            checkStateSwitch();
            mSwitchCercaDeMi.setOnCheckedChangeListener(this);

            try {
                Translation t = Translation.getInstance();
                txtCercadeMi.setText(t.get("cerca_de_mi"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            imgLogo.setImageBitmap(mAgenciaLogo);

            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.fondohome, null);
            // When the boolean resource is set, the background is tinted with the theme color at
            // alpha 170 of 255, about two-thirds opacity. For example, a color of 0xFF336699
            // becomes 0xAA336699, drawn over the image with SRC_ATOP.
            boolean filterColorHome = getActivity().getResources().getBoolean(R.bool.filterColorHome);
            if (filterColorHome) {
                int resColor = getResources().getColor(R.color.fondo_home_color);
                int filterColor = Color.argb(170, Color.red(resColor), Color.green(resColor), Color.blue(resColor));
                d.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            }
            relativeLayoutFondoInfo.setBackground(d);

            Drawable iconBuscador = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_buscador, null);
            // mutate gives this drawable its own state, so the color filter does not carry over to
            // other uses of ic_buscador.
            iconBuscador.mutate();
            iconBuscador.setColorFilter(getResources().getColor(R.color.texto_color_boton), PorterDuff.Mode.SRC_ATOP);
            imgIconBuscarHome.setImageDrawable(iconBuscador);

            buttonHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onbuttonClicked();
                }
            });
            // Texts come from the Configuracion and Translation singletons. If one of them throws,
            // the rest of this block is skipped and the logo and background stay as set above.
            try {
                Configuracion c = Configuracion.getInstance();
                txtAgencia.setText(c.getNombre());
                // The slogan is picked from the sliders by the current language code.
                txtSlogan.setText(c.getSliders().get(c.getIdiomaActual()));
                Translation t = Translation.getInstance();
                textoBotonHome.setText(t.get("buscar"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes every checked change to the activity, including changes made later through
        // setSwitchChecked.
        mListener.onChangeStateLocalization(isChecked);
    }

    public void onbuttonClicked() {
        // The listener is cleared in onDetach, so clicks after detaching are ignored.
        if (mListener != null) {
            mListener.onButtonHomeFragmentClick();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentHomeInteractionListener) {
            mListener = (OnFragmentHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentHomeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void sendScreenName() {
        Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
        mTracker.setScreenName(mScreenNameAnalytics);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        PisosAnalyticsApplication.sendScreenName(getActivity(), mScreenNameAnalytics);
        super.onResume();
    }


    /**
     * Only a MenuActivity host can report its localization state. Under any other activity the
     * switch keeps its layout default.
     */
    private void checkStateSwitch() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MenuActivity) {
            if (((MenuActivity) activity).isLocalizationActive()) {
                mSwitchCercaDeMi.setChecked(true);
            } else {
                mSwitchCercaDeMi.setChecked(false);
            }
        }

    }

    /**
     * setChecked fires onCheckedChanged when the state actually changes, so the activity is
     * notified again.
     */
    public void setSwitchChecked(boolean b) {
        mSwitchCercaDeMi.setChecked(b);
    }


    /**
     * Host activities must implement this: onAttach throws a RuntimeException otherwise.
     */
    public interface OnFragmentHomeInteractionListener {
        void onButtonHomeFragmentClick();

        void onChangeStateLocalization(Boolean active);
    }
}
