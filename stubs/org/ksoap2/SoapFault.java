// Stand-in for the ksoap2 client library (package org.ksoap2), written for this project with only
// the members the project calls.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault read from a response body.
 */
public class SoapFault extends IOException {
    public String faultcode;

    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
