package com.avast.business.persistence.mybatis.dao.query.condition;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * This is a base for condition types. Takes care of serialisation and deserialisation the particular derived type, done via {@link JsonTypeIdResolver}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeIdResolver(ConditionTypeIdResolver.class)
public class Condition {
}
