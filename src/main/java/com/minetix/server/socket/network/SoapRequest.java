/*
 * Describes one SOAP call, made only through Builder: endpoint, method name, action, namespace,
 * parameters, HTTP headers, SOAP version and the .NET flag. SoapClient reads these package-private
 * fields when it sends the call.
 */
package com.minetix.server.socket.network;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;

/**
 * One SOAP operation call: where, what and with which parameters.
 */
public class SoapRequest {

    final String endPoint, methodName, soapAction, nameSpace;
    final Map<String, Object> params;
    final Map<String, String> headers;
    final int version;
    final boolean dotNet;

    private SoapRequest(Builder b) {
        endPoint = b.endPoint;
        methodName = b.methodName;
        soapAction = b.soapAction;
        nameSpace = b.nameSpace;
        // The builder's own maps are shared, not copied, so calls on the builder after build still
        // show up in this request.
        params = b.params;
        headers = b.headers;
        version = b.version;
        dotNet = b.dotNet;
    }

    public static class Builder {
        private String endPoint, methodName, soapAction, nameSpace;
        /**
         * LinkedHashMap keeps insertion order, so properties are added to the SOAP body in the
         * order they were set.
         */
        private Map<String, Object> params = new LinkedHashMap<>();
        private Map<String, String> headers = new HashMap<>();
        /**
         * Defaults to SOAP 1.1, and dotNet stays false unless set.
         */
        private int version = SoapEnvelope.VER11;
        private boolean dotNet;

        public Builder endPoint(String endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        public Builder methodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder soapAction(String soapAction) {
            this.soapAction = soapAction;
            return this;
        }

        public Builder nameSpace(String nameSpace) {
            this.nameSpace = nameSpace;
            return this;
        }

        /**
         * putAll merges into the existing params; a repeated key takes the new value but keeps its
         * first position in the order.
         */
        public Builder setParams(Map<String, Object> params) {
            this.params.putAll(params);
            return this;
        }

        /** Header names are trimmed: a space is not valid in them. */
        public Builder addHeaders(String name, String value) {
            // Only the name is trimmed, so " Cookie" and "Cookie" share one entry; the value is
            // stored as given.
            headers.put(name.trim(), value);
            return this;
        }

        /** 110 or 120, as SoapEnvelope.VER11 / VER12. */
        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setDotNet(boolean dotNet) {
            this.dotNet = dotNet;
            return this;
        }

        /**
         * build checks no field, so any string that was never set stays null in the request.
         */
        public SoapRequest build() {
            return new SoapRequest(this);
        }
    }
}
