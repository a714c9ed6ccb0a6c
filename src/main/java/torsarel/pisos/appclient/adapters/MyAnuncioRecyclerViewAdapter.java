package torsarel.pisos.appclient.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.fragments.AnuncioFragment.OnListFragmentInteractionListener;
import torsarel.pisos.appclient.models.Anuncio;
import torsarel.pisos.appclient.models.Foto;
import torsarel.pisos.appclient.models.Translation;
import torsarel.pisos.appclient.utils.API;
import torsarel.pisos.appclient.utils.Utils;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display an {@link Anuncio} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 * <p/>
 * The list is shared with AnuncioFragment, which appends each new page to it and then notifies
 * this adapter, so rows are always the listings loaded so far.
 */
public class MyAnuncioRecyclerViewAdapter extends RecyclerView.Adapter<MyAnuncioRecyclerViewAdapter.ViewHolder> {

    private static String TAG = "torsarel.pisos.appclient.adapters.MyAnuncioRecyclerViewAdapter";

    private final List<Anuncio> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Total reported by the server. It may exceed getItemCount() while pages remain to be loaded.
     */
    private final int mTotalResults;
    private final ImageLoader mImageLoader;

    /**
     * A null list gives no rows. The context only reaches the shared image loader.
     */
    public MyAnuncioRecyclerViewAdapter(Context context, List<Anuncio> items, OnListFragmentInteractionListener listener, int totalResults) {
        mValues = items;
        mListener = listener;
        mTotalResults = totalResults;
        mImageLoader = API.getInstance(context).getImageLoader();
        Log.d(TAG, String.format("%d of %d anuncios", getItemCount(), mTotalResults));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anuncio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        Anuncio anuncio = holder.mItem;

        // Photo: the first photo of the listing, in its detail size when it has one.
        holder.mImgAnuncio.setImageUrl(getUrlFoto(anuncio), mImageLoader);

        // Title: falls back to the property type when zona or a translation is missing.
        String title;
        try {
            title = anuncio.getTitleAnuncio();
        } catch (Exception e) {
            title = anuncio.getTipoInmueble();
        }
        holder.mTxtTitulo.setText(title);

        // Price: getPrecioFormatted throws when the operation flags are missing.
        String precio = null;
        try {
            precio = anuncio.getPrecioFormatted();
        } catch (Exception e) {
            Log.e(TAG, "Precio no disponible: " + e.getMessage());
        }
        holder.mTxtPrecio.setText(precio);

        // Rooms, baths and surface. Rows are recycled, so each one is shown or hidden every time.
        setCaracteristica(holder.mTxtHabs, anuncio, "NumHabitaciones", false);
        setCaracteristica(holder.mTxtBanos, anuncio, "NumBanos", false);
        setCaracteristica(holder.mTxtMetros, anuncio, "SuperficieTotal", true);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Entry 1 of the first photo is the size the detail pager shows; a photo with a single entry
     * gives entry 0. Null when the listing has no photo.
     */
    private String getUrlFoto(Anuncio anuncio) {
        String url = null;
        try {
            List<Foto> fotos = anuncio.getFotos();
            if (fotos != null && !fotos.isEmpty()) {
                List<String> rutas = fotos.get(0).getRutas();
                if (rutas != null && !rutas.isEmpty()) {
                    url = rutas.get(rutas.size() > 1 ? 1 : 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Shows the translated feature name and its value, e.g. "Baños: 2". A missing feature hides
     * the view. Surfaces already end in " m2", and their last character is raised.
     */
    private void setCaracteristica(TextView textView, Anuncio anuncio, String name, boolean superIndice) {
        String value = null;
        try {
            value = anuncio.findValueInCaracteristicasByName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        String label = Translation.get(name);
        String content = label != null ? label + ": " + value : value;
        if (superIndice && value.endsWith("m2")) {
            SpannableString span = Utils.formatTextSuperIndice(content, content.length() - 1, content.length());
            textView.setText(span);
        } else {
            textView.setText(content);
        }
        textView.setVisibility(View.VISIBLE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final NetworkImageView mImgAnuncio;
        public final TextView mTxtTitulo;
        public final TextView mTxtPrecio;
        public final TextView mTxtHabs;
        public final TextView mTxtBanos;
        public final TextView mTxtMetros;
        public Anuncio mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImgAnuncio = (NetworkImageView) view.findViewById(R.id.imgAnuncio);
            mTxtTitulo = (TextView) view.findViewById(R.id.txtTituloAnuncio);
            mTxtPrecio = (TextView) view.findViewById(R.id.txtPrecioAnuncio);
            mTxtHabs = (TextView) view.findViewById(R.id.txtHabsAnuncio);
            mTxtBanos = (TextView) view.findViewById(R.id.txtBanosAnuncio);
            mTxtMetros = (TextView) view.findViewById(R.id.txtMetrosAnuncio);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTxtTitulo.getText() + "'";
        }
    }
}
