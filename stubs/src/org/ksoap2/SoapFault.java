// Stand-in for the ksoap2 SOAP fault: the reply's fault string as an IOException message.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultString) {
        super(faultString);
    }
}
