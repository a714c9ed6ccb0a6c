/*
 * Shows a list of settings labels, one per row of item_configuracion, and hands a tapped row's
 * label to the listener. The list is only read here. When it is null, getItemCount reports no
 * rows, so binding never runs.
 */
package torsarel.pisos.appclient.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.fragments.ConfiguracionFragment.OnListFragmentInteractionListener;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a settings label and makes a call to the
 * specified {@link OnListFragmentInteractionListener} with that label.
 */
public class MyConfiguracionRecyclerViewAdapter extends RecyclerView.Adapter<MyConfiguracionRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as the caller passed it, so later changes to that list appear once the adapter is
     * notified.
     */
    private final List<String> mValues;
    /**
     * May be null; taps are then ignored.
     */
    private final OnListFragmentInteractionListener mListener;

    /**
     * A null list gives no rows.
     */
    public MyConfiguracionRecyclerViewAdapter(List<String> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_configuracion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The label is stored on the holder, so the click handler reads whatever this recycled row
        // is bound to now.
        holder.mItem = mValues.get(position);
        holder.mTxtOpcion.setText(holder.mItem);

        // Set again on every bind, so a reused row never reports the label it showed before.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // The host matches the label against the translations to pick the screen.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTxtOpcion;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The layout must contain this id; otherwise binding fails on a null view.
            mTxtOpcion = (TextView) view.findViewById(R.id.txtOpcionConfiguracion);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTxtOpcion.getText() + "'";
        }
    }
}
