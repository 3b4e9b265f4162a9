// Stand-in for the ksoap2 HTTP transport: posts a SOAP 1.1/1.2 envelope with HttpURLConnection and parses the reply.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeoutMillis) {
        this.url = url;
        this.timeout = timeoutMillis;
    }

    /**
     * Extra headers come as a name-to-value map and nothing is returned; ksoap2 proper takes a
     * list of HeaderProperty and returns the reply headers.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope, Map<String, String> headers)
            throws IOException {
        boolean v12 = envelope.version == SoapEnvelope.VER12;
        byte[] request = envelopeXml(envelope, v12).getBytes(StandardCharsets.UTF_8);
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        int code;
        String status;
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            if (v12) {
                c.setRequestProperty("Content-Type",
                        "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
            } else {
                c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            }
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            c.setFixedLengthStreamingMode(request.length);
            OutputStream os = c.getOutputStream();
            os.write(request);
            os.close();
            code = c.getResponseCode();
            status = code + " " + c.getResponseMessage();
            reply = readAll(code >= 400 ? c.getErrorStream() : c.getInputStream());
        } finally {
            c.disconnect();
        }
        if (debug) {
            responseDump = new String(reply, StandardCharsets.UTF_8);
        }
        Element first = null;
        try {
            first = firstBodyElement(reply);
        } catch (Exception e) {
            if (code < 400) {
                throw new IOException("bad SOAP reply: " + e, e);
            }
        }
        if (first != null && "Fault".equals(first.getLocalName())) {
            NodeList t = first.getElementsByTagNameNS("*", "faultstring");
            if (t.getLength() == 0) {
                t = first.getElementsByTagNameNS("*", "Text");
            }
            throw new SoapFault(t.getLength() > 0 ? t.item(0).getTextContent() : first.getTextContent().trim());
        }
        if (code >= 400) {
            throw new IOException("HTTP " + status);
        }
        if (first == null) {
            throw new IOException("SOAP reply has no Body element");
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                // Each child element becomes one string property holding all its text, so nested
                // elements are flattened; ksoap2 proper turns nested elements into nested
                // SoapObjects.
                result.addProperty(n.getLocalName(), n.getTextContent());
            }
        }
        envelope.bodyIn = result;
    }

    private static String envelopeXml(SoapSerializationEnvelope envelope, boolean v12) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(v12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/")
                .append("\"><v:Header /><v:Body>");
        if (envelope.bodyOut instanceof SoapObject) {
            SoapObject o = (SoapObject) envelope.bodyOut;
            // .NET style: the method's namespace is the default one, so the parameters are in it too.
            String tag = envelope.dotNet ? o.getName() : "n0:" + o.getName();
            sb.append('<').append(tag).append(envelope.dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                    .append(escape(o.getNamespace())).append("\">");
            for (int i = 0; i < o.getPropertyCount(); i++) {
                Object value = o.getProperty(i);
                // A property that is itself a SoapObject is written as its toString text, not as
                // nested elements as ksoap2 proper writes it.
                sb.append('<').append(o.getPropertyName(i)).append('>')
                        .append(value == null ? "" : escape(value.toString()))
                        .append("</").append(o.getPropertyName(i)).append('>');
            }
            sb.append("</").append(tag).append('>');
        }
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }

    private static Element firstBodyElement(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // throws on fatal errors instead of printing them
        NodeList bodies = b.parse(new ByteArrayInputStream(xml))
                .getElementsByTagNameNS("*", "Body");
        Node n = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : null;
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
