/*
 * Response body for a newly created entity. It exposes only the entity's identifier, in web form,
 * as the id property, with a Swagger example value.
 */
package com.avast.business.web.core.resources;

import com.avast.business.persistence.sharding.ShardAwareId;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("EntityCreatedResponse")
public class EntityCreatedResponse {

    private final ShardAwareId id;

    public EntityCreatedResponse(ShardAwareId id) {
        this.id = id;
    }

    @ApiModelProperty(example = "0P51UuwaSpOxJaJxnRDD0KP7sVA0T07Lp16WWTQtzPM")
    public String getId() {
        // The web form is derived from the ShardAwareId on every read rather than stored.
        return id.asWebId();
    }

}
