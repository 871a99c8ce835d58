// Stand-in for the ksoap2 client library (package org.ksoap2.serialization), written for this
// project with only the members the project calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/**
 * Envelope whose body is a SoapObject. dotNet: the method's properties are written in the
 * method's namespace (as .NET services expect) instead of unqualified.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The first property of the response element (the MethodResult), or null if it has none.
     * Throws the SoapFault if the service answered with one.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        return body.getProperty(0);
    }
}
