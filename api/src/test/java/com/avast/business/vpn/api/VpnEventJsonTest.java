/*
 * Round-trips a VpnRegisteredEvent through JsonMapper, and checks that JSON without a device id is
 * refused with the event's own null-check message as the root cause.
 */
package com.avast.business.vpn.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.json.JsonMapper;

import org.junit.jupiter.api.Test;

class VpnEventJsonTest {

    private final JsonMapper jsonMapper = new JsonMapper();

    @Test
    void registeredEventTravelsAsJsonAndNeedsItsDevice() {
        VpnRegisteredEvent event = new VpnRegisteredEvent("account-1", "device-1");
        // Compares the whole object rather than single getters, so every field must survive
        // serialisation.
        assertThat(jsonMapper.map(jsonMapper.map(event), VpnRegisteredEvent.class)).isEqualTo(event);

        assertThatThrownBy(() -> jsonMapper.map("{\"accountKey\":\"account-1\"}", VpnRegisteredEvent.class))
                .isInstanceOf(BusinessConsoleException.class).hasRootCauseMessage("DeviceId must not be null.");
    }
}
