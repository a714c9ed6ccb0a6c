package torsarel.pisos.appclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley singleton. One request queue and one image loader serve the whole app, and both are
 * bound to the application context, so no activity is kept alive by them.
 */
public class API {

    private static String TAG = API.class.getName();

    private static API mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private API(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    /**
     * Any context may be passed; only its application context is kept.
     */
    public static synchronized API getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new API(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The tag lets the caller's requests be told apart in the queue. A null request, left by a
     * URL builder that threw, is only logged.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (request == null) {
            Log.e(TAG, "addToRequestQueue: null request, tag " + tag);
            return;
        }
        request.setTag(tag);
        Log.d(TAG, "Queuing request " + request.getUrl());
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * In-memory bitmap cache for the image loader, sized to an eighth of the memory available to
     * the app and measured in kilobytes.
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
