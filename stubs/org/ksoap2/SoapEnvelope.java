// Stand-in for the ksoap2 client library (package org.ksoap2), written for this project with only
// the members the project calls.
package org.ksoap2;

/**
 * A SOAP envelope: the request body to send (bodyOut) and the response body read back (bodyIn).
 */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public Object bodyOut;

    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
