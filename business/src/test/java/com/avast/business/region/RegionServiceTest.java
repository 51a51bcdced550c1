/*
 * Starts a Spring context holding only the country resolver and the region service, once for all
 * tests. The first test checks the full region list; the second checks which region a client
 * address selects. The expected values are 23 regions, beginning with the Australian entry, and
 * the German and Czech entries among them.
 */
package com.avast.business.region;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class RegionServiceTest {

    private static AnnotationConfigApplicationContext context;
    private static RegionService regionService;

    @BeforeAll
    static void startBeans() {
        context = new AnnotationConfigApplicationContext(GeoIp2CountryResolver.class, RegionServiceImpl.class);
        // Looked up by interface type, so the context must hold exactly one RegionService bean.
        regionService = context.getBean(RegionService.class);
    }

    @AfterAll
    static void stopBeans() {
        context.close();
    }

    @Test
    void allRegionsComeFromTheCountryList() {
        // first() also fixes the order of the list: the Australian entry must come first.
        assertThat(regionService.all())
                .contains(new RegionItem("de-DE", "Deutschland", "EUR"), new RegionItem("cs-CZ", "Česko", "CZK"))
                .hasSize(23)
                .first().isEqualTo(new RegionItem("en-AU", "Australia", "AUD"));
    }

    @Test
    void theUsersRegionIsSelectedByItsAddress() {
        assertThat(regionService.allWithUserLocation(Optional.of("84.12.34.56")).getSelectedRegionItem())
                .isEqualTo(new RegionItem("de-DE", "Deutschland", "EUR"));
        // Only the currency is checked for this address.
        assertThat(regionService.allWithUserLocation(Optional.of("89.0.0.1")).getSelectedRegionItem().getCurrencyCode()).isEqualTo("CZK");

        // The loopback address is expected to select nothing, while the full list of 23 is still
        // returned.
        RegionInfo unknown = regionService.allWithUserLocation(Optional.of("127.0.0.1"));
        assertThat(unknown.getSelectedRegionItem()).isNull();
        assertThat(unknown.getRegionItems()).hasSize(23);
        // Without any address, no region is selected either.
        assertThat(regionService.allWithUserLocation(Optional.empty()).getSelectedRegionItem()).isNull();
    }
}
