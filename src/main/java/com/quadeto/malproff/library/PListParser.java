/*
 * Collects string values from plist-style XML as a SAX handler. startElement clears currentValue
 * and characters appends text to it. endElement stores the text of a key element as the current
 * key, then puts each following string element into keyValue under that key. Once parsing ends,
 * getPListValue returns the collected list.
 */
package com.quadeto.malproff.library;

import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PListParser extends DefaultHandler {
    String currentValue = null;
    boolean currentElement = false;

    public static final String FEEDBACK_URL = "";
    public static final String EMAIL = "";
    public static final String NEW_CUST_URL = "";

    public static final String FIELD1 = "";
    public static final String FIELD2 = "";
    public static final String FIELD3 = "";
    public static final String FIELD4 = "";
    public static final String FIELD5 = "";
    public static final String NAME = "";
    public static final String FLD3_CONTENT = "";
    public static final String FLD4_CONTENT = "";
    public static final String TEXTAREA = "";

    String key = "";
    String value = "";
    /**
     * One map is shared across the whole parse, so a later string under the same key overwrites
     * the earlier value.
     */
    HashMap<String,String> keyValue = new HashMap<String, String>();
    ArrayList<HashMap<String,String>> pListValue = new ArrayList<HashMap<String,String>>();

    public PListParser() {
    }
    /**
     * Logs the element type, enables text capture in characters() and starts the element's text
     * empty.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        currentElement = true;
        currentValue = "";
        if(localName.startsWith("dict")) {
            Logger.info("PListParserDICT");
        } else if(localName.startsWith("key")) {
            Logger.info("PListParserKEY");
        } else if(localName.startsWith("string")) {
            Logger.info("PListParserSTRING");
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if(localName.equalsIgnoreCase("dict")) {
            Logger.info("PListParserDICT");
        } else if(localName.equalsIgnoreCase("key")) {
            Logger.info("PListParserKEY" + "==>>" + currentValue);
            // The key stays set until the next key element, so consecutive string elements are all
            // stored under it.
            key = currentValue;

        } else if(localName.startsWith("string")) {
            Logger.info("PListParserSTRING" + "==>>" + currentValue);
            // The same keyValue object is added for every string, so each list entry points to the
            // one map that holds all pairs. For example, two strings give a list of size 2 whose
            // entries are identical.
            keyValue.put(key, currentValue);
            pListValue.add(keyValue);
        }
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (currentElement) {
            // The parser may deliver an element's text in several calls; each one is appended.
            currentValue += new String(ch, start, length);
        }
        super.characters(ch, start, length);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<HashMap<String,String>> getPListValue() {
        return pListValue;
    }
}
