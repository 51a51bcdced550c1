/*
 * Maps the key of the JSON wrapper object around a Condition to a concrete subclass, and maps a
 * subclass back to a key. When writing, the exact class of the value selects one fixed id. When
 * reading, the key is upper-cased and matched against several aliases, so "and", "&&" and "&" all
 * resolve to OperatorAnd. init must run first, because idFromBaseType and typeFromId both read the
 * stored base type.
 */
package com.avast.business.persistence.mybatis.dao.query.condition;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.base.Preconditions;

public class ConditionTypeIdResolver implements TypeIdResolver {

    private JavaType baseType;

    @Override
    public void init(JavaType jt) {
        this.baseType = jt;
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }

    @Override
    public String idFromValue(Object o) {
        return idFromValueAndType(o, o.getClass());
    }

    @Override
    public String idFromBaseType() {
        // No value is passed because only the class decides the id.
        return idFromValueAndType(null, baseType.getRawClass());
    }

    @Override
    public String idFromValueAndType(Object o, Class<?> aClass) {
        // The class must match exactly, so any subclass of these types, and Condition itself,
        // falls through to the empty id.
        if (aClass == Operand.class) {
            return "OPERAND";
        } else if (aClass == OperatorAnd.class) {
            return "AND";
        } else if (aClass == OperatorOr.class) {
            return "OR";
        } else if (aClass == OperatorNot.class) {
            return "NOT";
        } else {
            return "";
        }
    }

    @Override
    public JavaType typeFromId(DatabindContext databindContext, String s) {
        Preconditions.checkArgument(s != null, "Key id must not be null.");
        Class<?> clazz;
        // Letter ids match regardless of case, so "op", "Op" and "OP" all resolve to Operand; the
        // symbol aliases are unaffected by upper-casing.
        switch (s.toUpperCase()) {
            case "AND":
            case "&&":
            case "&":
                clazz = OperatorAnd.class;
                break;
            case "OR":
            case "||":
            case "|":
                clazz = OperatorOr.class;
                break;
            case "NOT":
            case "!":
                clazz = OperatorNot.class;
                break;
            case "OPERAND":
            case "OP":
            case "@":
                clazz = Operand.class;
                break;
            // An empty or unrecognised key is not rejected here; it resolves to Object instead of
            // a Condition subclass.
            case "":
            default:
                clazz = Object.class;
                break;
        }
        // Narrows the declared base type to the chosen subclass, so Jackson builds that subclass
        // from the wrapped object.
        return TypeFactory.defaultInstance().constructSpecializedType(baseType, clazz);
    }

    @Override
    public String getDescForKnownTypeIds() {
        return null;
    }
}
