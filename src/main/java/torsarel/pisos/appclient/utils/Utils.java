/*
 * Static helpers that share one Resources handle, which setResources must supply before any
 * lookup. Until then getResources throws, and each helper that reads through it and catches the
 * failure returns an empty map or zero. The helpers pair string arrays into ordered key/value
 * maps, build translated price and sort labels, resize and save bitmaps, format numbers for the
 * es-ES locale, and mark superscript or subscript ranges in spans.
 */
package torsarel.pisos.appclient.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;

import torsarel.pisos.R;
import torsarel.pisos.appclient.models.Translation;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Utils {

    private static String TAG = Utils.class.getName();
    /**
     * Static and shared by every call; it stays null until setResources runs.
     */
    private static Resources resources;

    public static Resources getResources() throws Exception {

        if (resources == null)
            throw new Exception("NO RESOURCES IN UTILS");

        return resources;
    }

    public static void setResources(Resources resources) {
        Log.d(TAG, "RESOURCES HAS BEEN SET");
        Utils.resources = resources;
    }

    /**
     * Pairs menu types with icon names by index, and entries past the shorter array are dropped. A
     * repeated type keeps its first position but takes the last value.
     */
    public static LinkedHashMap<String, String> getMapMenuIcons(){
        LinkedHashMap<String, String> llaves = new LinkedHashMap<>();
        try {
            String[] strTipo   = getResources().getStringArray(R.array.menu_tipo);
            String[] strIcons  = getResources().getStringArray(R.array.menu_icons);

            for (int i = 0; i < Math.min(strTipo.length, strIcons.length); i++)
                llaves.put(strTipo[i], strIcons[i]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return llaves;
    }

    public static LinkedHashMap<String, String> getMapMenuIdentifier(){

        LinkedHashMap<String, String> ids = new LinkedHashMap<>();
        try {
            String[] strTipo = getResources().getStringArray(R.array.menu_tipo);
            String[] strId = getResources().getStringArray(R.array.menu_identifier);

            for (int i = 0; i < Math.min(strTipo.length, strId.length); i++)
                ids.put(strTipo[i],strId[i]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Resolves the array names at runtime. An unknown name gives id 0, getStringArray then throws,
     * and the empty map is returned.
     */
    public static LinkedHashMap<String, String> getMap(Context context, String keys, String values){

        LinkedHashMap<String, String> llaves = new LinkedHashMap<>();
        try {
            int id_key = getResources().getIdentifier(keys, "array", context.getPackageName());
            int id_value = getResources().getIdentifier(values, "array", context.getPackageName());

            String[] strKey = getResources().getStringArray(id_key);
            String[] strValues = getResources().getStringArray(id_value);

            for (int i = 0; i < Math.min(strKey.length, strValues.length); i++)
                llaves.put(strKey[i], strValues[i]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return llaves;
    }

    public static Bitmap imageResize(Bitmap Imagen, int maxwidth, int maxheight) {

        // If either limit is zero or negative, the bitmap comes back as it was, unscaled.
        if (maxheight > 0 && maxwidth > 0) {

            int width = Imagen.getWidth();
            int height = Imagen.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxwidth / (float) maxheight;

            int finalWidth = maxwidth;
            int finalHeight = maxheight;

            // Only one side is derived. A box wider than the image keeps maxheight and derives the
            // width; otherwise, same shape included, it keeps maxwidth and derives the height.
            // Example: 800x600 into 300x400 gives 300x225, and 800x400 into 400x300 gives 400x200.
            if (ratioMax > ratioBitmap)
                finalWidth = (int) ((float)maxheight * ratioBitmap);
            else
                finalHeight = (int) ((float)maxwidth / ratioBitmap);

            // Filtering is on, which smooths the scaled result.
            Imagen = Bitmap.createScaledBitmap(Imagen, finalWidth, finalHeight, true);
            return Imagen;
        } else {
            return Imagen;
        }
    }
    public static int getStatusBarHeight() {
        int height = 0;
        try {
            // Looks up the platform's own dimension, so the result is 0 when the resource is
            // absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                height = getResources().getDimensionPixelSize(resourceId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }
    public static String formatDecimal(String valor){
        Float value = Float.parseFloat(valor);
        // es-ES uses a dot for grouping and a comma for decimals: "12345.5" becomes 12.345,5. Text
        // that is not a number throws, and nothing here catches it.
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("es", "ES"));
        return nf.format(value);
    }
    public static String formatPrice(String valor){
        Float value = Float.parseFloat(valor);
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
        // The price is rounded to whole units, so "250000.6" shows as 250.001 with the euro sign.
        nf.setMaximumFractionDigits(0);
        return nf.format(value);
    }
    public static LinkedHashMap<String, String> getPreciosVenta(Context context){
        LinkedHashMap<String, String> llaves = new LinkedHashMap<>();
        Translation translation = null;
        try {
            translation = Translation.getInstance();
            String[] strKey    = getResources().getStringArray(R.array.precios_venta_key);
            String[] strValues = getResources().getStringArray(R.array.precios_venta_value);

            llaves.put("-1", translation.get("todos"));

            for (int i = 1; i < Math.min(strKey.length, strValues.length); i++) {
                // Each label is the translated "Hasta", a space, and the array's value as written.
                String valor = translation.get("Hasta") + " " + strValues[i];
                llaves.put(strKey[i], valor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return llaves;
    }

    public static LinkedHashMap<String, String> getPreciosAlquiler(Context context){
        LinkedHashMap<String, String> llaves = new LinkedHashMap<>();
        Translation translation = null;
        try {
            translation = Translation.getInstance();
            String[] strKey   = getResources().getStringArray(R.array.precios_alquiler_key);
            String[] strValues = getResources().getStringArray(R.array.precios_alquiler_value);

            llaves.put("-1", translation.get("todos"));

            for (int i = 1; i < Math.min(strKey.length, strValues.length); i++) {
                // Same as the sale prices, plus "/" and the translated "mes" at the end.
                String valor = translation.get("Hasta") + " " + strValues[i] + "/" + translation.get("mes");
                llaves.put(strKey[i], valor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return llaves;
    }
    /**
     * Fixed keys "0" to "3". This method does not read the shared Resources, so it only needs
     * Translation.
     */
    public static LinkedHashMap<String, SpannableString> getOrdenFiltro(){
        LinkedHashMap<String, SpannableString> llaves = new LinkedHashMap<>();
        try {
            Translation translation = Translation.getInstance();

            llaves.put("0", new SpannableString(translation.get("precio_menos_mas")));
            llaves.put("1", new SpannableString(translation.get("precio_mas_menos")));
            // The range 1..2 covers the "2" of the "m2 " prefix, so it shows as a superscript.
            llaves.put("2", Utils.formatTextSuperIndice("m2 " + translation.get("m2_menos_mas"), 1, 2));
            llaves.put("3", Utils.formatTextSuperIndice("m2 " + translation.get("m2_mas_menos"), 1, 2));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return llaves;
    }
    /**
     * Writes the bitmap as PNG to the app's private storage, replacing any file of that name. It
     * returns the name on success and null on any failure. PNG is lossless, so the quality value
     * of 100 has no effect.
     */
    public static String createImageFromBitmap(Context context, String fileName, Bitmap bitmap) {

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fo = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fo.write(bytes.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }
    /**
     * The range is start-inclusive and end-exclusive. The text is raised and shrunk to 75% of its
     * size, and flag 0 is passed for both spans.
     */
    public static SpannableString formatTextSuperIndice(String contenido, int ini_superindice, int fin_superindice){
        SpannableString span = new SpannableString( contenido );
        span.setSpan(new SuperscriptSpan(), ini_superindice, fin_superindice, 0);
        span.setSpan(new RelativeSizeSpan(0.75f), ini_superindice, fin_superindice, 0);
        return span;
    }

    /**
     * Changes the span it is given and returns that same object.
     */
    public static SpannableString formatTextSubIndice(SpannableString span, int ini_subindice, int fin_subindice){
        span.setSpan(new SubscriptSpan(), ini_subindice, fin_subindice, 0);
        span.setSpan(new RelativeSizeSpan(0.75f), ini_subindice, fin_subindice, 0);
        return span;
    }

    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeightInDP, Context ctx) {
        final float densityMultiplier = ctx.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with the context's display density, not the shared Resources.
        // Example: at density 2, 100dp gives 200px, so an 800x400 photo becomes 400x200.
        int newHeight = (int) (newHeightInDP * densityMultiplier);
        return Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() * newHeight / (double) photo.getHeight()), newHeight, true);
    }
}
