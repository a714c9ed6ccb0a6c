/*
 * Shows the contact form for one property listing. onCreate sets a translated title, colours it
 * and tints the back arrow on the action bar. It then reads the listing id from the launching
 * intent's "anuncioID" extra and puts a ContactoFragment built from that id into the
 * fragment_frame container. The up arrow finishes the activity, and each resume reports the screen
 * name to Firebase Analytics through the application's static helper. onCreate needs non-null
 * intent extras and an action bar from the theme.
 */
package torsarel.pisos.appclient.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import torsarel.pisos.R;
import torsarel.pisos.appclient.PisosAnalyticsApplication;
import torsarel.pisos.appclient.fragments.ContactoFragment;
import torsarel.pisos.appclient.models.Translation;

public class AnuncioContactoFormActivity extends AppCompatActivity {
    public static final String TAG = "AnuncioContactoFormActivity";
    private Tracker mTracker;

    /**
     * Screen name sent to analytics on every onResume.
     */
    private final String mScreenNameAnalytics = "Contacto Inmueble";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anuncio_contacto_form);

        //Obtain the shared Tracker instance.
        PisosAnalyticsApplication application = (PisosAnalyticsApplication) getApplication();
        // The shown getDefaultTracker always returns null, so mTracker holds null after this line.
        mTracker = application.getDefaultTracker();

        try {
            // If the translation lookup throws, the activity keeps its default title and the error
            // is only printed.
            setTitle(Translation.getInstance().get("solicitar_informacion_inmueble"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Toolbar Back ImageButton
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Cambiar Color del titulo
        Spannable text = new SpannableString(actionBar.getTitle());
        // The title is read back from the action bar, so the span wraps whatever title is current,
        // translated or not. The span runs from 0 to the full length, so every character takes
        // menu_texto_color.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_texto_color)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(text);

        //Cambiar color al back del toolbar
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_button);
        // SRC_ATOP paints boton_color only over the arrow's opaque pixels, so its shape is kept.
        upArrow.setColorFilter(getResources().getColor(R.color.boton_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //Inject id_anuncio
        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null here; the detail screen puts the listing id under this same
        // key.
        String anuncioID = extras.getString("anuncioID");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ContactoFragment fragment = ContactoFragment.newInstance(anuncioID);
        // replace removes any fragment already in fragment_frame, such as one restored after
        // re-creation, before adding the new one under TAG.
        transaction.replace(R.id.fragment_frame, fragment, TAG);
        transaction.commit();          //persist
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply finishes the activity,
     * returning to whatever screen launched it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // Press Back Icon
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendScreenName() {
        Log.i(TAG, "Setting screen name: " + mScreenNameAnalytics);
        mTracker.setScreenName(mScreenNameAnalytics);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override public void onResume() {
        Log.i(TAG, "onResume");
        PisosAnalyticsApplication.sendScreenName(this, mScreenNameAnalytics);
        super.onResume();
    }

}
