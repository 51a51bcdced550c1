/*
 * Signals that shard contexts disagree or are missing, using an error code with a FORBIDDEN cause.
 * byShardContexts lists the mismatching contexts in the message, while nullShards uses a fixed
 * message.
 */
package com.avast.business.persistence.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCause;
import com.avast.business.exception.ErrorCode;
import com.avast.business.exception.ErrorCodeImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class ShardContextMismatchException extends BusinessConsoleException {

    private static final ErrorCode ERROR_CODE = new ErrorCodeImpl("ShardContextMismatchException", ErrorCause.FORBIDDEN);

    private static final String MESSAGE_PATTERN = "Some of shard contexts don't match, shard contexts: [%s].";
    private static final String MESSAGE_PATTERN_NULL = "Shard context is null.";

    /**
     * Contexts are joined with ", " inside the brackets.
     */
    protected ShardContextMismatchException(Collection<String> shardContexts) {
        super(
                ERROR_CODE,
                String.format(
                        MESSAGE_PATTERN,
                        String.join(", ", shardContexts)
                )
        );
    }

    protected ShardContextMismatchException() {
        super(
                ERROR_CODE,
                MESSAGE_PATTERN_NULL
        );
    }

    /**
     * Each argument is converted with toString, so a null element throws NullPointerException;
     * nullShards covers that case. For example, byShardContexts("a", "b") gives "Some of shard
     * contexts don't match, shard contexts: [a, b]."
     */
    public static ShardContextMismatchException byShardContexts(Object... shardContexts) {
        Collection<String> printableShardContexts = Arrays
                .stream(shardContexts)
                .map(Object::toString)
                .collect(Collectors.toList());

        return new ShardContextMismatchException(printableShardContexts);
    }

    public static ShardContextMismatchException nullShards() {
        return new ShardContextMismatchException();
    }

}
