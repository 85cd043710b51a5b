// Stand-in for android-xmlrpc's XMLRPCClient: calls an XML-RPC method over HTTP(S) and returns its
// result (struct as HashMap, array as Object[], string, integer, boolean, double, base64 as byte[]).
package org.xmlrpc.android;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLRPCClient {
    private final String url;

    public XMLRPCClient(String url) {
        this.url = url;
    }

    public Object call(String method) throws XMLRPCException {
        String body = "<?xml version=\"1.0\"?><methodCall><methodName>" + method
                + "</methodName><params></params></methodCall>";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new XMLRPCException("HTTP status code: " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, null);
                return parseResponse(parser);
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            throw new XMLRPCException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Object parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException, XMLRPCException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("fault")) {
                nextStart(parser);
                @SuppressWarnings("unchecked")
                Map<String, Object> fault = (Map<String, Object>) parseValue(parser);
                throw new XMLRPCException("XMLRPC Fault: " + fault.get("faultString") + " [code " + fault.get("faultCode") + "]");
            }
            if (parser.getName().equals("value")) {
                return parseValue(parser);
            }
        }
        throw new XMLRPCException("Bad tag <methodResponse>: no value");
    }

    // the parser stands on a <value> start tag; returns after its end tag
    private Object parseValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object value = null;
        int event = parser.next();
        if (event == XmlPullParser.TEXT) {
            value = parser.getText();
            event = parser.next();
        }
        if (event == XmlPullParser.START_TAG) {
            String type = parser.getName();
            if (type.equals("struct")) {
                Map<String, Object> struct = new HashMap<>();
                while (nextStart(parser) && parser.getName().equals("member")) {
                    nextStart(parser);
                    String name = parser.nextText();
                    nextStart(parser);
                    struct.put(name, parseValue(parser));
                    skipToEnd(parser, "member");
                }
                value = struct;
            } else if (type.equals("array")) {
                List<Object> list = new ArrayList<>();
                nextStart(parser);
                while (nextStart(parser) && parser.getName().equals("value")) {
                    list.add(parseValue(parser));
                }
                value = list.toArray();
            } else {
                String text = parser.nextText();
                if (type.equals("i4") || type.equals("int")) {
                    value = Integer.parseInt(text.trim());
                } else if (type.equals("i8")) {
                    value = Long.parseLong(text.trim());
                } else if (type.equals("boolean")) {
                    value = text.trim().equals("1");
                } else if (type.equals("double")) {
                    value = Double.parseDouble(text.trim());
                } else if (type.equals("base64")) {
                    value = Base64.decode(text, Base64.DEFAULT);
                } else {
                    value = text;
                }
            }
            skipToEnd(parser, "value");
        }
        return value != null ? value : "";
    }

    // moves to the next start tag; false when an end tag of the enclosing element comes first
    private boolean nextStart(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG) {
                return false;
            }
        }
        return false;
    }

    private void skipToEnd(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(tag))) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }
}
