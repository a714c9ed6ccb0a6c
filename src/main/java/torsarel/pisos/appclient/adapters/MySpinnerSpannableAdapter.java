package torsarel.pisos.appclient.adapters;

import android.text.SpannableString;

import java.util.LinkedHashMap;

/**
 * Spinner adapter over a map of id to styled label, e.g. "m2" with a raised "2"; the rows keep the
 * spans.
 */
public class MySpinnerSpannableAdapter extends MySpinnerAdapter<SpannableString> {

    public MySpinnerSpannableAdapter(LinkedHashMap<String, SpannableString> data) {
        super(data);
    }
}
