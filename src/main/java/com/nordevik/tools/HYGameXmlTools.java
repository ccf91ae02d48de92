package com.nordevik.tools;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class HYGameXmlTools {

    /**
     * Returns the text of the first element named key in the asset file, or null when the file or the
     * element is missing.
     */
    public static String readXmlMsg(Context context, String fileName, String key) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Only the first element named key counts; later ones with that name are never
                // read.
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                        // Surrounding whitespace and newlines are trimmed; an element with child
                        // tags makes nextText throw, which ends in null.
                        return parser.nextText().trim();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            // Parse and read errors give null, the same as a missing file.
            e.printStackTrace();
        }
        return null;
    }
}
