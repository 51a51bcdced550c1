/*
 * Builds, once after injection, a read-only lookup from each MyBatis result map id to those of its
 * ByteString-typed result mappings whose mapped field carries ForeignObjectProperty, keyed by the
 * foreign class loaded from that annotation. The cache is filled by
 * initializeResultMapClassFieldMappingCache and only read afterwards through the getter, so the
 * getter returns null if called before initialization has run.
 */
package com.avast.business.persistence.mybatis.dao.manager.impl;

import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.annotation.ForeignObjectProperty;
import com.avast.business.persistence.mybatis.dao.annotation.ForeignObjectPropertyUtil;
import com.google.common.collect.Maps;
import com.google.protobuf.ByteString;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;

@Named
public class ResultMapClassFieldMapping {

    private final MyBatisConfiguration myBatisConfiguration;
    /**
     * Outer key is the result map id and inner key is the foreign class; both levels are
     * unmodifiable once initialization finishes.
     */
    private Map<String, Map<Class, ResultMapping>> resultMapClassFieldMapping;

    @Inject
    public ResultMapClassFieldMapping(MyBatisConfiguration myBatisConfiguration) {
        this.myBatisConfiguration = myBatisConfiguration;
    }

    @PostConstruct
    public void initializeResultMapClassFieldMappingCache() {
        Map<String, Map<Class, ResultMapping>> mapping = Maps.newHashMap();

        Collection<?> resultMaps = myBatisConfiguration.getResultMaps();
        for (Object resultMapObject : resultMaps) {
            if (!(resultMapObject instanceof ResultMap)) {
                continue;
            }
            ResultMap resultMap = (ResultMap) resultMapObject;

            Class resultMapType = resultMap.getType();

            List<ResultMapping> resultMappings = resultMap.getResultMappings();

            // Every ResultMap gets an entry even when none of its mappings qualifies, in which
            // case its inner map is empty.
            Map<Class, ResultMapping> classFieldMapping = Maps.newHashMap();
            for (ResultMapping resultMapping : resultMappings) {
                // only ProtoBuffer (ByteString) fields are considered
                if (!ByteString.class.isAssignableFrom(resultMapping.getJavaType())) {
                    continue;
                }
                Field declaredField;
                try {
                    // The property is looked up on the result type and its superclasses; a
                    // property with no matching field is skipped instead of failing startup.
                    declaredField = getField(resultMapType, resultMapping.getProperty());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                ForeignObjectProperty foreignObjectProperty = declaredField.getAnnotation(ForeignObjectProperty.class);
                if (foreignObjectProperty != null) {
                    // If two mappings name the same foreign class, the later one replaces the
                    // earlier in this map.
                    classFieldMapping.put(ForeignObjectPropertyUtil.loadForeignClass(foreignObjectProperty), resultMapping);
                }
            }
            mapping.put(resultMap.getId(), Collections.unmodifiableMap(classFieldMapping));
        }

        resultMapClassFieldMapping = Collections.unmodifiableMap(mapping);
    }

    /**
     * Looks up a declared field of any access level on the class, then on each superclass in turn,
     * and rethrows the NoSuchFieldException once the chain ends.
     */
    private Field getField(Class clazz, String fieldName) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Class superClass = clazz.getSuperclass();
            if (superClass == null) {
                throw e;
            } else {
                return getField(superClass, fieldName);
            }
        }
    }


    public Map<String, Map<Class, ResultMapping>> getResultMapClassFieldMapping() {
        return resultMapClassFieldMapping;
    }
}
