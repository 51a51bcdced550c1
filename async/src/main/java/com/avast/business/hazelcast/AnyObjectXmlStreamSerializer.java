/*
 * A Hazelcast stream serializer that turns each object into XStream XML, encodes it as UTF-8 and
 * writes it as one length-prefixed byte array. read reverses those steps. The constructor widens
 * the permissions of the XStream instance it is given, so the change also applies to anyone else
 * using that instance.
 */
package com.avast.business.hazelcast;

import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.StreamSerializer;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes any object as XStream XML. The project's types and the protobuf byte strings they hold are allowed.
 */
public class AnyObjectXmlStreamSerializer implements StreamSerializer<Object> {

    /**
     * Hazelcast custom serializer ids must be positive and must not clash with any other
     * serializer registered on the same member.
     */
    private static final int TYPE_ID = 1000;

    private final XStream xStream;

    public AnyObjectXmlStreamSerializer(XStream xStream) {
        this.xStream = xStream;
        // "**" also matches subpackages; types outside both patterns keep whatever permissions the
        // instance already had.
        this.xStream.allowTypesByWildcard(new String[] {"com.avast.**", "com.google.protobuf.**"});
    }

    @Override
    public void write(ObjectDataOutput out, Object object) throws IOException {
        // writeByteArray writes the length before the bytes, and readByteArray in read expects
        // that same layout.
        out.writeByteArray(xStream.toXML(object).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object read(ObjectDataInput in) throws IOException {
        return xStream.fromXML(new String(in.readByteArray(), StandardCharsets.UTF_8));
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public void destroy() {
    }
}
