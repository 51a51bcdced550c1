/*
 * Builds the list of selectable regions from all loaded countries, sorted by display name, and can
 * mark the one that matches the caller's IP address. The IP goes to the injected resolver for a
 * country code, and that code is then looked up among the loaded countries; if any step finds
 * nothing, the selection stays null. Every call rebuilds the list.
 */
package com.avast.business.region;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

/**
 * Service for managing of region information and settings for regional forms create.
 *
 * @see Country
 */
@Lazy
@Named
public class RegionServiceImpl implements RegionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegionServiceImpl.class);

    private final CountryResolver countryResolver;

    @Inject
    public RegionServiceImpl(CountryResolver countryResolver) {
        this.countryResolver = countryResolver;
    }

    @Override
    public RegionInfo allWithUserLocation(Optional<String> remoteAddress) {
        // Resolution runs before the list is built; a BusinessConsoleException from the resolver
        // propagates, and no info is returned.
        Optional<RegionItem> userRegion = resolveUserRegion(remoteAddress);
        List<RegionItem> allRegions = allRegions();

        return buildRegionInfo(userRegion, allRegions);
    }

    @Override
    public List<RegionItem> all() {
        return allRegions();
    }

    private RegionInfo buildRegionInfo(Optional<RegionItem> selectedRegion, List<RegionItem> allRegions) {
        final RegionItem userRegionItem = selectedRegion.isPresent() ? selectedRegion.get() : null;
        return new RegionInfo(allRegions, userRegionItem);
    }

    /**
     * Items keep the order from Country.all, which is collated by display name.
     */
    private List<RegionItem> allRegions() {
        return Country
            .all()
            .stream()
            .map(country -> new RegionItem(country.getLanguageTag(), country.getDisplayName(), country.getCurrencyCode()))
            .collect(Collectors.toList());
    }

    private Optional<RegionItem> resolveUserRegion(Optional<String> remoteAddress) {
        Optional<Country> maybeCountry = resolveUserCountry(remoteAddress);
        if (maybeCountry.isPresent()) {
            final Country country = maybeCountry.get();
            final RegionItem regionItem = new RegionItem(country.getLanguageTag(), country.getDisplayName(), country.getCurrencyCode());
            return Optional.of(regionItem);
        }

        return Optional.empty();
    }

    private Optional<Country> resolveUserCountry(Optional<String> remoteAddress) {
        if (!remoteAddress.isPresent()) {
            // Logs the empty Optional itself, so the message shows Optional.empty.
            LOGGER.debug("IP address [{}].", remoteAddress);
            return Optional.empty();
        }

        String countryCode = countryResolver.resolve(remoteAddress.get());
        LOGGER.debug("Resolved country [{}].", countryCode);

        // The resolver returns null when the address is not in its database; a code with no loaded
        // country also ends up empty through forCountryCode.
        if (countryCode == null) {
            return Optional.empty();
        }

        return Country.forCountryCode(countryCode);
    }
}
