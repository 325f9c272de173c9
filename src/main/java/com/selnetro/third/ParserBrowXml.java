/*
 * Reads an XML stream with a pull parser. Each brow start tag begins a Smile, a nested name tag's
 * trimmed text names it, and the brow end tag adds it to the list. With no brow elements the
 * result is an empty list. The stream is closed once parsing finishes.
 */
package com.selnetro.third;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 brow.xml：each &lt;brow&gt;&lt;name&gt;f001&lt;/name&gt;&lt;/brow&gt; becomes one Smile, in file order
 * (the order of the face grid).
 */
public class ParserBrowXml {

	public static List<Smile> getInfo(InputStream in) throws Exception {
		List<Smile> smiles = new ArrayList<Smile>();
		Smile smile = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if ("brow".equals(parser.getName())) {
					smile = new Smile();
				} else if ("name".equals(parser.getName()) && smile != null) {
					smile.setName(parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && "brow".equals(parser.getName())) {
				smiles.add(smile);
				smile = null;
			}
			event = parser.next();
		}
		in.close();
		return smiles;
	}
}
