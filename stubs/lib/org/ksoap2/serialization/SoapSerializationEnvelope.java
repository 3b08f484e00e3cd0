// Stand-in for the ksoap2 SOAP library (no registry here serves it): only what the app's callers use.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** Writes a SoapObject as the request body; with dotNet its values are in the method's namespace. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The whole request envelope as XML text. */
	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(namespace()).append("\"><v:Body><").append(body.getName()).append(" xmlns=\"")
				.append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			// A nested SoapObject goes out as its anyType{...} text, not as the child elements
			// ksoap2 writes.
			sb.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>')
					.append(escape(String.valueOf(body.getProperty(i)))).append("</").append(name).append('>');
		}
		return sb.append("</").append(body.getName()).append("></v:Body></v:Envelope>").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
