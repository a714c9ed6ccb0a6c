package torsarel.pisos.appclient.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.fragments.ConfiguracionIdiomaFragment.OnItemIdiomaClickListListener;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link RecyclerView.Adapter} that shows one row per language code of the agency web and makes a
 * call to the specified {@link OnItemIdiomaClickListListener} with the code.
 */
public class MyConfiguracionIdiomaRecyclerViewAdapter extends RecyclerView.Adapter<MyConfiguracionIdiomaRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final String[] mValues;
    private final OnItemIdiomaClickListListener mListener;

    /**
     * A null array, left when the configuration could not be read, gives no rows.
     */
    public MyConfiguracionIdiomaRecyclerViewAdapter(Context context, String[] items, OnItemIdiomaClickListListener listener) {
        mContext = context;
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                .inflate(R.layout.item_configuracion_idioma, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues[position];
        // The language name is written in that language, e.g. "es" gives "Español". An unknown
        // code is shown as it is.
        Locale locale = new Locale(holder.mItem);
        holder.mTxtIdioma.setText(StringUtils.capitalize(locale.getDisplayLanguage(locale)));
        holder.mTxtCodigo.setText(holder.mItem);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemIdiomaClickListListener(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.length : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTxtIdioma;
        public final TextView mTxtCodigo;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTxtIdioma = (TextView) view.findViewById(R.id.txtIdioma);
            mTxtCodigo = (TextView) view.findViewById(R.id.txtCodigoIdioma);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTxtCodigo.getText() + "'";
        }
    }
}
