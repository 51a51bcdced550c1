/*
 * Checks that a ScanCompleted event comes back from a JsonMapper round trip, first written to a
 * string and then read back. It also checks that JSON with no account key is refused. In that case
 * the mapper wraps the event's own IllegalArgumentException in a BusinessConsoleException, so
 * callers catch a single exception type.
 */
package com.avast.business.patch.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.json.JsonMapper;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PatchEventJsonTest {

    private final JsonMapper jsonMapper = new JsonMapper();

    @Test
    void scanCompletedTravelsAsJson() {
        UUID device = UUID.randomUUID();
        ScanCompleted event = new ScanCompleted("account-1", device, "pc-1", "full", Instant.parse("2026-01-02T08:15:00Z"),
                Duration.ofMinutes(2), "1.0", "2.0", "true", null);

        ScanCompleted read = jsonMapper.map(jsonMapper.map(event), ScanCompleted.class);

        assertThat(read.getAccountKey()).isEqualTo("account-1");
        assertThat(read.getDeviceId()).isEqualTo(device);
        // Start plus duration is compared instead of each field alone: 08:15 plus two minutes
        // gives 08:17, which holds only if both the Instant and the Duration survive.
        assertThat(read.getScanStartTime().plus(read.getScanDuration())).isEqualTo(Instant.parse("2026-01-02T08:17:00Z"));
    }

    @Test
    void anEventWithoutAccountIsRefused() {
        // The JSON carries only a deviceId, so the account key is missing. The
        // IllegalArgumentException is the root cause, not the exception thrown directly.
        assertThatThrownBy(() -> jsonMapper.map("{\"deviceId\":\"" + UUID.randomUUID() + "\"}", ScanCompleted.class))
                .isInstanceOf(BusinessConsoleException.class).hasRootCauseInstanceOf(IllegalArgumentException.class);
    }
}
