/*
 * Sends SOAP calls described by SoapRequest through ksoap2's HttpTransportSE, each on a new thread
 * named after its method. newCall wraps a request; enqueue starts the thread, which builds the
 * body from the params in order, sends it with the request's headers and hands either the envelope
 * or the exception to the Callback. The debug flag is read when a call executes and, when set,
 * makes the transport keep dumps that get logged.
 */
package com.minetix.server.socket.network;

import com.minetix.server.utils.LogUtils;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.Map;

/**
 * Runs SOAP calls on background threads; never needs the main thread.
 */
public class SoapClient {

    /**
     * Milliseconds, passed to the transport as its timeout.
     */
    private static final int TIMEOUT = 30000;
    private boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Call newCall(SoapRequest request) {
        return new Call(request);
    }

    /**
     * Inner (non-static) class, so execute reads the enclosing client's current debug flag.
     */
    public class Call {
        private final SoapRequest request;

        Call(SoapRequest request) {
            this.request = request;
        }

        /** Calls back on the background thread; a transport error or SOAP fault goes to onFailure. */
        public void enqueue(final Callback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(callback);
                }
            }, "soap-" + request.methodName).start();
        }

        private void execute(Callback callback) {
            HttpTransportSE transport = new HttpTransportSE(request.endPoint, TIMEOUT);
            transport.debug = debug;
            SoapSerializationEnvelope envelope;
            try {
                SoapObject body = new SoapObject(request.nameSpace, request.methodName);
                for (Map.Entry<String, Object> e : request.params.entrySet()) {
                    body.addProperty(e.getKey(), e.getValue());
                }
                // Built inside the try, so a failure while building the envelope also goes to
                // onFailure.
                envelope = new SoapSerializationEnvelope(request.version);
                envelope.dotNet = request.dotNet;
                envelope.setOutputSoapObject(body);
                transport.call(request.soapAction, envelope, request.headers);
            } catch (Exception e) {
                // Dumps are logged on failure too, before the callback runs, so the log shows what
                // was sent.
                dump(transport);
                callback.onFailure(e);
                return;
            }
            dump(transport);
            // The callback gets the whole envelope; reading the result out of it is left to the
            // caller.
            callback.onResponse(envelope);
        }

        private void dump(HttpTransportSE transport) {
            if (debug) {
                LogUtils.i("request: " + transport.requestDump, "response: " + transport.responseDump);
            }
        }
    }
}
