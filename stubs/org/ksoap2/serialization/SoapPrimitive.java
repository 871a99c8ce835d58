// Stand-in for the ksoap2 client library (package org.ksoap2.serialization), written for this
// project with only the members the project calls.
package org.ksoap2.serialization;

/**
 * A response element that carries only text; toString gives the text.
 */
public class SoapPrimitive {
    private String namespace;

    private String name;

    private String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
