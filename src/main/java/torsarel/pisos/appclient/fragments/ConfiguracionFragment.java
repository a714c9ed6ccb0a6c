package torsarel.pisos.appclient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.activities.MenuActivity;
import torsarel.pisos.appclient.adapters.MyConfiguracionRecyclerViewAdapter;
import torsarel.pisos.appclient.models.Translation;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ConfiguracionFragment extends Fragment {

	public static final String TAG = "ConfiguracionFragment";

	private final String mScreenNameAnalytics = "Configuración";

	private OnListFragmentInteractionListener mListener;
	private Tracker mTracker;
	private ArrayList<String> mConfigurationItems;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ConfiguracionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list order is the row order shown: language, version, legal notice. The adapter gets
		// the translated labels.
		mConfigurationItems = new ArrayList<String>();

		mConfigurationItems.add(Translation.get("idioma"));
		mConfigurationItems.add(Translation.get("version"));
		mConfigurationItems.add(Translation.get("componente_contacto_web_aviso_legal"));

		mTracker = ((PisosAnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_configuracion_list, container, false);

		// Set the adapter
		if (view instanceof RecyclerView) {
			Context context = view.getContext();
			RecyclerView recyclerView = (RecyclerView) view;
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			// The adapter is set only when the layout root is itself a RecyclerView. mListener is
			// already set here because onAttach runs before onCreateView.
			recyclerView.setAdapter(new MyConfiguracionRecyclerViewAdapter(mConfigurationItems, mListener));
		}
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is rejected at attach time, so a wrong host fails immediately rather than on
		// the first row tap.
		if (context instanceof OnListFragmentInteractionListener) {
			mListener = (OnListFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the adapter's listener reference does not keep the detached activity.
		mListener = null;
	}

	@Override
	public void onResume() {

		Log.d(TAG, "onResume configuration fragment");

		super.onResume();

		PisosAnalyticsApplication.sendScreenName(getActivity(), mScreenNameAnalytics);

		// The title and toolbar are reset on every resume because the host shows other fragments
		// too. The cast requires the host to be a MenuActivity.
		this.getActivity().setTitle(Translation.get("configuracion"));

		((MenuActivity) this.getActivity()).setToolBar();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnListFragmentInteractionListener {
		void onListFragmentInteraction(String item);
	}

	private void sendScreenName() {
		Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
		mTracker.setScreenName(mScreenNameAnalytics);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
