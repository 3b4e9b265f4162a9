package com.minetix.server.socket.network;

import org.ksoap2.SoapEnvelope;

/**
 * Result of a SOAP call; both methods run on the call's background thread.
 */
public interface Callback {
    void onResponse(SoapEnvelope envelope);

    void onFailure(Object error);
}
