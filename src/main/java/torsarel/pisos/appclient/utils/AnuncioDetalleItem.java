/*
 * Builds one detail row: it inflates a title-and-content layout into itself, shows the title in
 * capitals, and shows the content either as plain text or, when the flag is set, as a span with a
 * superscript range and an optional subscript range made by the Utils formatters.
 */
package torsarel.pisos.appclient.utils;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torsarel.pisos.R;

public class AnuncioDetalleItem extends RelativeLayout {

    TextView tvTitle, tvContent;

    public AnuncioDetalleItem(Context context, String title, String content, Boolean indice, Integer init_sup, Integer end_sup, Integer init_sub, Integer end_sub){

        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.anuncio_detalle_item, this, true);

        tvTitle = (TextView) findViewById(R.id.txtTitle);
        tvContent = (TextView) findViewById(R.id.txtTitleContent);

        tvTitle.setAllCaps(true);
        tvTitle.setText(title);

        // If indice is null, or it is true and init_sup or end_sup is null, unboxing throws here.
        if (indice){

            SpannableString span;
            span = Utils.formatTextSuperIndice(content, init_sup, end_sup);
            // The subscript is added to the same span as the superscript, so both ranges end up on
            // one string.
            if (init_sub != null && end_sub != null)
                span = Utils.formatTextSubIndice(span, init_sub, end_sub);

            tvContent.setText(span);
        }else
            tvContent.setText(content);

    }
}
