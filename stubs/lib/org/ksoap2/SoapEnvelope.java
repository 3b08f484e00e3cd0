// Stand-in for the ksoap2 SOAP library (no registry here serves it): only what the app's callers use.
package org.ksoap2;

/** A SOAP envelope: the object sent (bodyOut) and the one received (bodyIn). */
public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public Object bodyOut;
	public Object bodyIn;
	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The envelope namespace: SOAP 1.2 for VER12, SOAP 1.1 otherwise. */
	public String namespace() {
		return version >= VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
	}
}
