/*
 * Shows one image of a swipeable gallery, loaded from a URL through Volley's shared ImageLoader,
 * with a "current / total" counter and left and right arrows. newInstance stores the path and both
 * numbers in the arguments bundle. onCreate reads them back and gets the loader, and onCreateView
 * binds them to the layout. Arrow taps are passed to the host activity with the direction and this
 * page's index. The host must implement OnClickArrowListener, or onAttach throws.
 */
package torsarel.pisos.appclient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.utils.API;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SwipeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SwipeFragment extends Fragment {

    private ViewPager mViewPager;
    private static final String ARG_IMG = "rutaImg";
    private static final String ARG_NUM_IMG = "numActualImg";
    private static final String ARG_NUM_TOTAL_IMGS = "mNumTotalImgImg";
    private String mRutaImg;
    /**
     * Zero-based position of this image in the gallery.
     */
    private Integer mNumActualImg;
    private Integer mNumTotalImg;
    private ImageLoader mLoader;
    private OnClickArrowListener mListener;

    public SwipeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param rutaImg ruta de la imagen que se mostrara.
     * @param numActualImg posicion de la imagen, se utiliza para cambiar las flechas izq y derecha de la imagen.
     * @param numTotalImg numero total de imagenes que tendrá el ViewPager.
     * @return A new instance of fragment SwipeFragment.
     */
    public static SwipeFragment newInstance(String rutaImg, Integer numActualImg, Integer numTotalImg) {
        SwipeFragment fragment = new SwipeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMG, rutaImg);
        // The numbers are stored as strings and parsed back in onCreate. A null Integer argument
        // throws NullPointerException here when it is unboxed.
        args.putString(ARG_NUM_IMG, Integer.toString(numActualImg));
        args.putString(ARG_NUM_TOTAL_IMGS, Integer.toString(numTotalImg));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRutaImg = getArguments().getString(ARG_IMG);
            mNumActualImg = Integer.parseInt(getArguments().getString(ARG_NUM_IMG));
            mNumTotalImg = Integer.parseInt(getArguments().getString(ARG_NUM_TOTAL_IMGS));
        }

        mLoader = API.getInstance(this.getActivity()).getImageLoader();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here, so fragment_swipe is what actually gets inflated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(view == null)
            view = inflater.inflate(R.layout.fragment_swipe, container, false);

        final ImageView arrowToRight = (ImageView) view.findViewById(R.id.arrowToRight);
        final ImageView arrowToLeft = (ImageView) view.findViewById(R.id.arrowToLeft);
        final NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.swipe_frag_image_view);
        final TextView numImgsTxt = (TextView) view.findViewById(R.id.tvNumPhotos);

        // The index is zero-based, so the third of five images shows "3 / 5".
        numImgsTxt.setText((mNumActualImg+1)+ " / "+ mNumTotalImg);
        networkImageView.setImageUrl(mRutaImg, mLoader);

        // With several images, each arrow gets a listener carrying its fixed direction string,
        // "right" or "left".
        if(mNumTotalImg == 1){
            //Quitamos las flechas
            arrowToRight.setVisibility(View.GONE);
            arrowToLeft.setVisibility(View.GONE);
        }else {
            //Cambio de imagen
            arrowToRight.setOnClickListener(new ArrowclickListener("right"));
            arrowToLeft.setOnClickListener(new ArrowclickListener("left"));
        }

        return view;
    }

    /**
     * Sends the direction to the host along with this fragment's own mNumActualImg. Does nothing
     * while the fragment is detached.
     */
    public void onArrowClick(String direction, Integer numActualImg){
        if(mListener != null){
            mListener.onArrowClick(direction, mNumActualImg);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnClickArrowListener) {
            mListener = (OnClickArrowListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClickArrowListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host on detach means a late arrow tap goes nowhere instead of reaching a
        // destroyed activity.
        mListener = null;
    }

    public interface OnClickArrowListener {
        /**
         * direction is "right" or "left", as sent by this fragment; numActualImg is the zero-based
         * index of the page whose arrow was tapped.
         */
        void onArrowClick(String direction, Integer numActualImg);
    }

    private class ArrowclickListener implements View.OnClickListener{

        String direction;

        public ArrowclickListener(String direction){
            this.direction = direction;
        }

        @Override
        public void onClick(View v) {
            onArrowClick(direction, mNumActualImg);
        }
    }

}
