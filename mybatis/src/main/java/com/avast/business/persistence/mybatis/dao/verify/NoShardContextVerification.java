/*
 * Marks a class whose instances ShardContextVerifier lets through unchecked; kept at runtime so
 * the reflective lookup finds it.
 */
package com.avast.business.persistence.mybatis.dao.verify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoShardContextVerification {
}
