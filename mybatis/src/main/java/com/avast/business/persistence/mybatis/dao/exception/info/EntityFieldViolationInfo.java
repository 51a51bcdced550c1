package com.avast.business.persistence.mybatis.dao.exception.info;

import java.util.List;

/**
 * The fields of an entity that kept it from being stored.
 */
public class EntityFieldViolationInfo {

    private final List<String> violatingFields;

    public EntityFieldViolationInfo(List<String> violatingFields) {
        this.violatingFields = violatingFields;
    }

    public List<String> getViolatingFields() {
        return violatingFields;
    }
}
