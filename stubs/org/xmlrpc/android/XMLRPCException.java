// Stand-in for android-xmlrpc's XMLRPCException: an XML-RPC call failed (transport, parse or fault).
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
    public XMLRPCException(String message) {
        super(message);
    }

    public XMLRPCException(Exception cause) {
        super(cause);
    }
}
