/*
 * Turns scanner XML strings into scanner IDs, attribute ID lists, a string argument and Attribute
 * objects, each method making one pull-parser pass from the start to the end of the document.
 * Methods that take a list write their output into it: parseIntArgs and parseAttributes clear it
 * first, while parseAttribList appends to whatever is already there. Where a scanner ID is
 * returned, -1 means no scannerID element closed before parsing stopped. All working state is
 * local, so no state is shared between calls and the methods can be called in any order.
 */
package com.zebra.bluetooth;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static parsers over scanner XML strings. Each keeps the latest TEXT event in s, emptied as
 * each tag opens, and acts on END_TAG. Any exception is printed and swallowed, and the method
 * returns whatever it had set by then.
 */
class ScannerXmlParser {
    /**
     * Appends each comma-separated ID from the attrib_list element to attribList and returns the
     * scannerID value, or 0 when the list is empty or an ID repeats one already present; for
     * example <scannerID>3</scannerID><attrib_list>1, 2</attrib_list> with an empty attribList
     * adds 1 and 2 and returns 3.
     */
    public static int parseAttribList(String xml, ArrayList<Integer> attribList) {
        xml = xml.trim();
        List<String> testList = null;
        String s = null;
        int scannerId = -1;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        s = "";
                        break;
                    case XmlPullParser.TEXT:
                        s = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("attrib_list")) {
                            // An empty element gives one empty entry, which fails to parse.
                            String[] strList = s.split(",");
                            testList = Arrays.asList(strList);
                        } else if (name.equals("scannerID")) {
                            scannerId = Integer.parseInt(s.trim());
                        }
                        break;
                }
                eventType = parser.next();
            }
            // If no attrib_list element closed, testList is still null here and this call throws,
            // so the catch leads to returning scannerId with attribList untouched.
            if (testList.size() <= 0 || testList.size() > Integer.MAX_VALUE) {
                return 0;
            }
            // IDs are checked and added in order, so when one fails to parse or repeats, the IDs
            // before it stay in attribList.
            for (String j : testList) {
                int num = Integer.parseInt(j.trim());
                if (num <= Integer.MAX_VALUE) {
                    // an attribute already in the list aborts with 0
                    for (int o : attribList) {
                        if (num == o) {
                            return 0;
                        }
                    }
                    attribList.add(num);
                } else {
                    return 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scannerId;
    }

    /**
     * Returns the trimmed text of the last arg-string element, or an empty string if none closes
     * before parsing ends; unlike the other methods, the input itself is not trimmed first.
     */
    public static String parseStringArg(String xml) {
        String arginString = "";
        String s = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        s = "";
                        break;
                    case XmlPullParser.TEXT:
                        s = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("arg-string")) {
                            arginString = s.trim();
                        } else if (name.equals("scannerID")) {
                            // only validated; a malformed ID ends parsing
                            Integer.parseInt(s.trim());
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arginString;
    }

    /**
     * Clears attribList, then adds one Attribute per arg-int element in document order and returns
     * the scannerID value, or -1 if none closed.
     */
    public static int parseIntArgs(String xml, ArrayList attribList) {
        int scannerId = -1;
        xml = xml.trim();
        attribList.clear();
        String s = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        s = "";
                        break;
                    case XmlPullParser.TEXT:
                        s = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("arg-int")) {
                            // Every argument gets the fixed ID 6000 and type 'X', and its trimmed
                            // text is stored as a String rather than parsed to a number.
                            Attribute intArg = new Attribute(6000, 'X', s.trim(), (byte) 0);
                            attribList.add(intArg);
                        } else if (name.equals("scannerID")) {
                            scannerId = Integer.parseInt(s.trim());
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scannerId;
    }

    /**
     * Clears attributes, then builds one Attribute per attribute element from the id, datatype and
     * value seen inside it, and returns the scannerID value or -1.
     */
    public static int parseAttributes(String xml, ArrayList attributes) {
        attributes.clear();
        xml = xml.trim();
        int scannerId = -1;
        int attributeId = 0;
        char attributeDatatype = 0;
        Object attributeValue = null;
        String s = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    // Opening a field tag resets only that field, so each attribute's id, datatype
                    // or value starts fresh when its own tag for that field appears.
                    case XmlPullParser.START_TAG:
                        s = "";
                        if (name.equals("id")) {
                            attributeId = 0;
                        } else if (name.equals("scannerID")) {
                            scannerId = -1;
                        } else if (name.equals("datatype")) {
                            attributeDatatype = 0;
                        } else if (name.equals("value")) {
                            attributeValue = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        s = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("id")) {
                            // The id text is parsed untrimmed, so whitespace around it throws and
                            // ends parsing; attributes added before that point are kept.
                            attributeId = Integer.parseInt(s);
                        } else if (name.equals("scannerID")) {
                            scannerId = Integer.parseInt(s.trim());
                        } else if (name.equals("datatype")) {
                            // Only the first character after trimming counts as the type code, and
                            // the datatype must close before value for the right case to be
                            // chosen.
                            attributeDatatype = s.trim().charAt(0);
                        } else if (name.equals("value")) {
                            // datatype codes: F bool, C char, A binary, B/I/X short, L/W int, D long, S string
                            switch (attributeDatatype) {
                                case 'F':
                                    // Boolean.valueOf gives true only for "true" in any letter
                                    // case; any other text becomes false.
                                    attributeValue = Boolean.valueOf(s.trim()).booleanValue();
                                    break;
                                case 'C':
                                    attributeValue = s.trim().charAt(0);
                                    break;
                                case 'A':
                                    ArrayList<Byte> byteArray = new ArrayList<>();
                                    // Each whitespace-separated token loses its first two
                                    // characters and the rest is read as hex, so "0x1F 0xA0" gives
                                    // bytes 31 and -96, because 160 is narrowed to a byte.
                                    String[] byteValues = s.split("\\s+");
                                    for (int i = 0; i < byteValues.length; i++) {
                                        byteValues[i] = byteValues[i].substring(2);
                                        byteArray.add((byte) ((int) Integer.valueOf(byteValues[i], 16)));
                                    }
                                    attributeValue = byteArray;
                                    break;
                                case 'B':
                                    attributeValue = Short.valueOf(s.trim());
                                    break;
                                case 'L':
                                    attributeValue = Integer.valueOf(s.trim());
                                    break;
                                case 'I':
                                    attributeValue = Short.valueOf(s.trim());
                                    break;
                                case 'W':
                                    attributeValue = Integer.valueOf(s.trim());
                                    break;
                                case 'D':
                                    attributeValue = Long.valueOf(s.trim()).longValue();
                                    break;
                                case 'S':
                                    // String values keep their untrimmed text, unlike every other
                                    // type here.
                                    attributeValue = s;
                                    break;
                                case 'X':
                                    attributeValue = Short.valueOf(s.trim());
                                    break;
                            }
                        } else if (name.equals("attribute") && attributeValue != null) {
                            Attribute attrib = new Attribute(attributeId, attributeDatatype, attributeValue, (byte) 0);
                            attributes.add(attrib);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scannerId;
    }
}
