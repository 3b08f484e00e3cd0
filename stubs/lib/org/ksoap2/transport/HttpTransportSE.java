// Stand-in for the ksoap2 SOAP library (no registry here serves it): only what the app's callers use.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/** POSTs a SOAP envelope over HTTP and parses the reply's body element into the envelope's bodyIn. */
public class HttpTransportSE {
	/**
	 * Ignored here; in ksoap2, true keeps the request and reply text as requestDump and
	 * responseDump.
	 */
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** A SOAP fault, an HTTP error or no connection throws. */
	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		byte[] request = ((SoapSerializationEnvelope) envelope).write().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Connection", "close");
		if (envelope.version >= SoapEnvelope.VER12) {
			con.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
		} else {
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		}
		try (OutputStream out = con.getOutputStream()) {
			out.write(request);
		}
		int code = con.getResponseCode();
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream is = in) {
			is.transferTo(reply);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply.toByteArray())).getDocumentElement();
		Element body = firstChild(child(root, "Body"));
		if (body == null || body.getLocalName().equals("Fault")) {
			// A fault throws a plain IOException here, not ksoap2's SoapFault carrying the fault
			// code and string.
			throw new IOException("SOAP fault: " + (body == null ? "no body" : body.getTextContent().trim()));
		}
		if (code >= 400) {
			throw new IOException("HTTP " + code);
		}
		envelope.bodyIn = read(body);
	}

	private static Object read(Element element) {
		if (firstChild(element) == null) {
			String text = element.getTextContent();
			// Leaf text is returned as a String, where ksoap2 gives a SoapPrimitive.
			return text.isEmpty() ? new SoapObject(element.getNamespaceURI(), element.getLocalName()) : text;
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return object;
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
