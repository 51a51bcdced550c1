/*
 * Splits a LIST filter value on commas. For a ByteString target, each piece is Base64-decoded into
 * an Object[] of ByteStrings; for any other target, the String[] is returned as split. Because
 * supports accepts every type, this converter answers every LIST lookup.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryViolationInfo;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.google.protobuf.ByteString;

import java.util.Collections;

import org.apache.commons.codec.binary.Base64;

final class ListParamValueStringConverter implements ParamValueStringConverter {

    private static final String LIST_SPLITTING_CHAR = ",";

    @Override
    public Object convert(String value, Class<?> type) {
        // The pattern is a regex, but a comma is literal in it. Pieces are not trimmed, so "a, b"
        // gives "a" and " b", and String.split drops trailing empty pieces, so "a,b," gives only
        // "a" and "b".
        String[] commaSeparatedArray = value.split(LIST_SPLITTING_CHAR);
        if (ByteString.class.isAssignableFrom(type)) {
            Object[] result = new Object[commaSeparatedArray.length];
            for (int i = 0; i < commaSeparatedArray.length; i++) {
                result[i] = decodeBase64ToByteString(commaSeparatedArray[i]);
            }
            return result;
        }
        return commaSeparatedArray;
    }

    /**
     * A single invalid piece aborts the whole list, and the violation names only that piece.
     */
    private ByteString decodeBase64ToByteString(String base64) {
        byte[] decodedBase64 = Base64.decodeBase64(base64);
        if (!Base64.isBase64(base64)) {
            throw new ConstrainedQueryException(String.format("Could not parse Base64 encoded ByteString [%s].", base64),
                    new ConstrainedQueryViolationInfo(Collections.emptyList(), Collections.singletonList(base64)));
        }
        return ByteString.copyFrom(decodedBase64);
    }

    @Override
    public boolean supports(Class<?> type) {
        return true;
    }

}
