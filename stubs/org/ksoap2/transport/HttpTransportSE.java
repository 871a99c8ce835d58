// Stand-in for the ksoap2 client library (package org.ksoap2.transport), written for this project
// with only the members the project calls.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 over HttpURLConnection: writes envelope.bodyOut, POSTs it with the SOAPAction header and
 * reads the first element of the response's soap:Body into envelope.bodyIn (a SoapObject, or a
 * SoapFault).
 */
public class HttpTransportSE {
    public String url;

    /** Set by callers; this stand-in keeps no request or response dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = writeEnvelope(envelope).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        conn.setFixedLengthStreamingMode(request.length);
        try {
            OutputStream os = conn.getOutputStream();
            os.write(request);
            os.close();
            int status = conn.getResponseCode();
            InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] response = is == null ? new byte[0] : readAll(is);
            Object body = null;
            try {
                body = readBody(response);
            } catch (Exception e) {
                if (status < 300) {
                    throw new IOException("cannot read SOAP response: " + e, e);
                }
            }
            if (status >= 300 && !(body instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = body;
        } finally {
            conn.disconnect();
        }
    }

    private static String writeEnvelope(SoapEnvelope envelope) {
        SoapObject method = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope
                && ((SoapSerializationEnvelope) envelope).dotNet;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The envelope's version field is never read, so the SOAP 1.1 envelope namespace is always
        // written, whereas ksoap2 takes the envelope namespace from that version (VER12 gives SOAP
        // 1.2).
        sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
        // dotNet: a default namespace puts the properties in the method's namespace too;
        // otherwise only the method element is qualified (by prefix) and the properties are not.
        String tag = dotNet ? method.getName() : "n0:" + method.getName();
        // With dotNet off, ksoap2 itself also writes id, c:root and i:type attributes on the
        // method element and its properties; this stub writes none of them.
        sb.append("<").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.getPropertyName(i);
            Object value = method.getProperty(i);
            if (value == null) {
                sb.append("<").append(name).append(" xsi:nil=\"true\"/>");
            } else {
                sb.append("<").append(name).append(">").append(escape(value.toString()))
                        .append("</").append(name).append(">");
            }
        }
        sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static Object readBody(byte[] response) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        Document doc = builder.parse(new ByteArrayInputStream(response));
        Node body = doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
        Element first = body == null ? null : firstElement(body);
        if (first == null) {
            throw new IOException("no soap:Body content");
        }
        if ("Fault".equals(first.getLocalName())) {
            // Only faultcode and faultstring are read here, whereas ksoap2's own SoapFault also
            // keeps faultactor and detail.
            return new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        }
        return readObject(first);
    }

    /** Child elements with child elements become SoapObjects, those with only text SoapPrimitives. */
    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                object.addProperty(child.getLocalName(), firstElement(child) == null
                        ? new SoapPrimitive(child.getNamespaceURI(), child.getLocalName(),
                        child.getTextContent())
                        : readObject(child));
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
