/*
 * Shows a sectioned list of property types built from a JSON string resource, and returns the
 * tapped type to the activity that launched it. onCreate styles the toolbar and parses the array.
 * Each element holds a key with the family id, which maps to a name per language code and a
 * "subtipos" object of subtype ids to names. Each family becomes a section header, and each of its
 * subtypes becomes an item that also carries the family id. A tap on an item row finishes with
 * RESULT_OK and the type's name, id and family id; back, from the toolbar or the system, finishes
 * with RESULT_CANCELED.
 */
package torsarel.pisos.appclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import torsarel.pisos.R;
import torsarel.pisos.appclient.adapters.SectionListAdapter;
import torsarel.pisos.appclient.models.Configuracion;
import torsarel.pisos.appclient.models.Translation;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListaTiposInmueble extends AppCompatActivity {

  private Translation t;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lista_tipos_inmueble);

    Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar2);
    setSupportActionBar(toolbar2);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    final Drawable mNavIcon =
        ContextCompat.getDrawable(this, R.drawable.back_button);
    // Mutating first gives this drawable its own state, so the tint does not carry over to other
    // uses of the same resource.
    mNavIcon.mutate();
    mNavIcon.setColorFilter(getResources().getColor(R.color.boton_color),
            PorterDuff.Mode.SRC_IN);
    toolbar2.setNavigationIcon(mNavIcon);
    toolbar2.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        }
    );

    try {
      String jsonTiposInmueble =  this.getString(R.string.json_tipos_inmueble);
      JSONArray tiposInmueble = new JSONArray(jsonTiposInmueble);

      int length = tiposInmueble.length();
      t = Translation.getInstance();
      String idiomaActual = Configuracion.getInstance().getIdiomaActual();

      setTitle(t.get("tipo de inmueble"));

      ListView listView = (ListView) findViewById(R.id.list);
      final SectionListAdapter mAdapter = new SectionListAdapter(this);

      // build lists
      for (int i = 0; i < length; i++) {
        JSONObject curr = tiposInmueble.getJSONObject(i);
        // Only the first key of each element is read, so an element is expected to describe
        // exactly one family.
        String firstKey = curr.keys().next();

        JSONObject familyT = curr.getJSONObject(firstKey);
        // getString throws if there is no name for the current language, which jumps to the catch
        // and leaves the list without an adapter.
        String familyName = familyT.getString(idiomaActual);
        // Family and subtype keys must be numeric strings, or parseLong throws and the list is
        // never filled.
        final long familyId = Long.parseLong(firstKey);
        JSONObject prodArr = familyT.getJSONObject("subtipos");


        mAdapter.addSectionHeaderItem(familyName,familyId);

        Iterator<String> productKeys = prodArr.keys();
        while (productKeys.hasNext()) {
          String prodID = productKeys.next();
          long realProdId = Long.parseLong(prodID);
          JSONObject productT = prodArr.getJSONObject(prodID);
          String realProdName = productT.getString(idiomaActual);
          // The family id is stored with each item so that a tap can report which section it
          // belongs to.
          mAdapter.addItem(realProdName,realProdId, familyId);
        }
      }

      listView.setAdapter(mAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The result reuses the launching intent, so any extras it already had are returned as
          // well.
          Intent returnIntent = getIntent();
          int type = mAdapter.getItemViewType(position);

          // Only rows of view type 0 produce a result; taps on rows of any other type do nothing.
          if(type == 0) {
            returnIntent.putExtra("TIPO_INMUEBLE", (String) mAdapter.getItem(position));
            // Ids are sent as strings, not longs, so the receiver must read them with
            // getStringExtra.
            returnIntent.putExtra("TIPO_INMUEBLE_ID", String.valueOf(mAdapter.getItemId(position)));
            returnIntent.putExtra("TIPO_INMUEBLE_FAMILIA_ID", String.valueOf(mAdapter.getItemSectionId(position)));
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
          }

        }
      });


    } catch (Exception e) {
      // Any parse failure is only printed, which leaves a screen with an empty list.
      e.printStackTrace();
    }

  }

  @Override
  public void onBackPressed() {
    Intent returnIntent = getIntent();
    setResult(Activity.RESULT_CANCELED,returnIntent);
    finish();
  }


}
