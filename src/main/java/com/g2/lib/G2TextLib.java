/*
 * Converts HTML into styled text, turning literal backslash-n sequences into line breaks.
 */
package com.g2.lib;

import android.text.Html;
import android.text.Spanned;

public class G2TextLib {

    public static Spanned formatText(String html) {

        html = html.replace("\\n", "<br />");

        return Html.fromHtml(html, 0);
    }
}
