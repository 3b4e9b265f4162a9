// Stand-in for the ksoap2 SoapObject: a named element in a namespace with ordered named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Unlike the ksoap2 class, this one keeps no attributes and is not KvmSerializable. It holds only
 * parallel name and value lists, in insertion order.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** Unknown names throw, as callers expect. */
    public String getPropertyAsString(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(values.get(i));
    }

    public int getPropertyCount() {
        return names.size();
    }

    public String getPropertyName(int i) {
        return names.get(i);
    }

    public Object getProperty(int i) {
        return values.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
