/*
 * Decodes Base64 text into a protobuf ByteString whenever the target type is ByteString or one of
 * its subtypes, and is registered for STRING filters ahead of plain strings. Text that is not
 * valid Base64 raises ConstrainedQueryException, and its violation info lists the raw input as an
 * incorrect-format field.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.google.protobuf.ByteString;

import java.util.Collections;

import org.apache.commons.codec.binary.Base64;

final class ByteStringParamValueStringConverter implements ParamValueStringConverter {

    @Override
    public Object convert(String value, Class<?> type) {
        return decodeBase64ToByteString(value);
    }

    @Override
    public boolean supports(Class<?> type) {
        return ByteString.class.isAssignableFrom(type);
    }

    private ByteString decodeBase64ToByteString(String base64) {
        // commons-codec decodeBase64 skips characters outside the alphabet instead of failing, so
        // the isBase64 check below is what rejects bad input.
        byte[] decodedBase64 = Base64.decodeBase64(base64);
        // Text outside the Base64 alphabets is reported as an incorrect-format violation that carries the raw
        // input.
        if (!Base64.isBase64(base64)) {
            throw new ConstrainedQueryException(String.format("Could not parse Base64 encoded ByteString [%s].", base64),
                    new ConstrainedQueryViolationInfo(Collections.emptyList(), Collections.singletonList(base64)));
        }
        // Copies the decoded bytes into an immutable ByteString.
        return ByteString.copyFrom(decodedBase64);
    }
}
