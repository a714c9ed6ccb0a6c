package torsarel.pisos.appclient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import torsarel.pisos.R;
import torsarel.pisos.appclient.adapters.MyConfiguracionIdiomaRecyclerViewAdapter;
import torsarel.pisos.appclient.models.Configuracion;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnItemIdiomaClickListListener}
 * interface.
 */
public class ConfiguracionIdiomaFragment extends Fragment {

    public static final String TAG = ConfiguracionFragment.class.getSimpleName();

    private OnItemIdiomaClickListListener mListener;
    /**
     * Set from getIdiomas_web() in onCreate. If that call throws, the field stays null and null is
     * what reaches the adapter.
     */
    private String [] mCodigosPaisAgencia;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ConfiguracionIdiomaFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mCodigosPaisAgencia = Configuracion.getInstance().getIdiomas_web();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracionidioma_list, container, false);

        FragmentActivity mActivity = getActivity();

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // onAttach runs before onCreateView, so mListener is already set here. The adapter
            // receives that reference, and clearing the field in onDetach does not change the
            // adapter's copy.
            recyclerView.setAdapter(new MyConfiguracionIdiomaRecyclerViewAdapter(mActivity, mCodigosPaisAgencia, mListener));
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnItemIdiomaClickListListener, or attaching fails at
        // once.
        if (context instanceof OnItemIdiomaClickListListener) {
            mListener = (OnItemIdiomaClickListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so this fragment does not keep it after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnItemIdiomaClickListListener {
        void onItemIdiomaClickListListener(String item);
    }

}
