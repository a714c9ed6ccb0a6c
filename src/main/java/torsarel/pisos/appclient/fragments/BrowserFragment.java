package torsarel.pisos.appclient.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.interfaces.OnFragmentInteractionListener;

/**
 * Shows one web page of the agency (static pages, legal text) in a WebView.
 * Use the {@link BrowserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrowserFragment extends Fragment {

    public static final String TAG = "BrowserFragment";

    private static final String ARG_URL = "url";
    private static final String ARG_PATH = "path";
    /**
     * Query parameter of the page URL that carries the language code.
     */
    private static final String QUERY_PARAM_IDIOMA = "lang";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private OnFragmentInteractionListener mListener;

    public BrowserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url  page to show, with its language in the lang query parameter.
     * @param path menu path the URL was built for, e.g. "static1", so the page can be rebuilt in
     *             another language.
     * @return A new instance of fragment BrowserFragment.
     */
    public static BrowserFragment newInstance(String url, String path) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        mWebView = (WebView) view.findViewById(R.id.webViewBrowser);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBarBrowser);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an external browser. The progress bar is
        // shown until the page has finished loading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(Uri.parse(url));
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        String url = getURL();
        if (url != null) {
            Log.d(TAG, "Loading " + url);
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        PisosAnalyticsApplication.sendScreenName(getActivity(), getURLPath());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: a host that does not implement it only misses the link
        // notifications.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Read from the arguments, so it works before onCreate and on an instance restored by the
     * fragment manager.
     */
    private String getURL() {
        return getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    /**
     * The path given to newInstance, e.g. "static1". Null without arguments.
     */
    public String getURLPath() {
        return getArguments() != null ? getArguments().getString(ARG_PATH) : null;
    }

    /**
     * The language of the page, taken from the lang query parameter of its URL. Null when the URL
     * is missing or has no such parameter.
     */
    public String getIdiomaURL() {
        String url = getURL();
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getQueryParameter(QUERY_PARAM_IDIOMA);
    }
}
