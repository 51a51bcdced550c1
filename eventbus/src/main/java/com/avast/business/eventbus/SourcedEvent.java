package com.avast.business.eventbus;

import com.google.protobuf.ByteString;

/**
 * An interface to be implemented by events that carry their source.
 */
public interface SourcedEvent {

    /**
     * {@code ByteString} representation of the source.
     */
    ByteString getSource();

}
