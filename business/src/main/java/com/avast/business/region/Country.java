/*
 * Loads a fixed set of countries once, when the class is initialized, from the semicolon-separated
 * classpath resource countries.csv into an immutable map keyed by normalized language tag. Lookups
 * by locale and by language tag are direct map gets, lookup by two-letter country code scans the
 * values, and all() returns the values sorted by display name. Each country wraps a Locale built
 * from its tag and a Currency built from its code, so the country and currency codes are derived
 * rather than stored. The nested loader parses the file line by line and skips the header and any
 * row that fails to parse.
 */
package com.avast.business.region;

import com.avast.business.assertion.ArgumentAssertion;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Region of user - international country by ISO 3166-1. Identification of country is by two character ISO country code and three character ISO
 * currency code.
 *
 * @see Currency#getCurrencyCode()
 */
public class Country implements Comparable<Country> {
    /**
     * Assigned once in the static block and never changed afterwards; keys are the normalized tags
     * from getLanguageTag, so a file value of "en-us" is stored under "en-US".
     */
    private static final Map<String, Country> CACHE;

    static {
        try {
            final CountryLoader countryLoader = new CountryLoader();
            countryLoader.load();

            CACHE = countryLoader.countries();
        }
        catch (IOException e) {
            // A missing resource arrives here as FileNotFoundException; rethrowing makes class
            // initialization fail, so the first use of Country throws ExceptionInInitializerError
            // and later uses throw NoClassDefFoundError.
            throw new RuntimeException("Unable to load countries.", e);
        }
    }

    /**
     * Get country from Locale instance. The locale used only as language tag decelerator.
     *
     * @param locale which describe country
     * @return informations about country
     */
    public static Optional<Country> forLocale(Locale locale) {
        ArgumentAssertion.mustNotBeNull(locale, "Locale");

        // The locale is turned into its tag, which must match a loaded tag exactly; a locale
        // carrying an extra variant or extension finds nothing and yields an empty result.
        Country country = CACHE.get(locale.toLanguageTag());
        return Optional.ofNullable(country);
    }

    /**
     * Get country from language tag. Language tag follows a standardized code prescribed by RFC 5646.
     *
     * @param languageTag in right form
     * @return informations about country
     * @see Locale#toLanguageTag()
     */
    public static Optional<Country> forLanguageTag(String languageTag) {
        ArgumentAssertion.mustNotBeNull(languageTag, "LanguageTag");

        // No normalization happens here, so the argument must already be in toLanguageTag form:
        // "en-us" misses where "en-US" would hit.
        Country country = CACHE.get(languageTag);
        return Optional.ofNullable(country);
    }

    /**
     * Linear scan over every cached country, compared case-sensitively with the upper-case code
     * from Locale.getCountry; when several tags share one country code, the first in the map's
     * iteration order wins, and that order follows the HashMap the loader built, not the file
     * order.
     */
    public static Optional<Country> forCountryCode(String countryCode) {
        ArgumentAssertion.mustNotBeNull(countryCode, "CountryCode");

        Country result = null;
        for (Country country : CACHE.values()) {
            if (countryCode.equals(country.getCountryCode())) {
                result = country;
                break;
            }
        }

        return Optional.ofNullable(result);
    }

    /**
     * Builds a fresh mutable list on each call, so callers can sort or change it without affecting
     * the cache.
     */
    public static List<Country> all() {
        final ArrayList<Country> countries = Lists.newArrayList(CACHE.values());
        Collections.sort(countries);
        return countries;
    }

    private final Locale locale;
    private final String displayName;
    private final String englishCountryName;
    private final Currency currency;

    /**
     * Private, so instances come only from the loader; Currency.getInstance throws
     * IllegalArgumentException for an unknown currency code, and the loader turns that into a
     * skipped line.
     */
    private Country(String languageTag, String countryName, String currencyCode, String englishCountryName) {
        ArgumentAssertion.mustNotBeNullOrEmpty(languageTag, "LanguageTag");
        ArgumentAssertion.mustNotBeNullOrEmpty(countryName, "CountryName");
        ArgumentAssertion.mustNotBeNullOrEmpty(currencyCode, "CurrencyCode");
        ArgumentAssertion.mustNotBeNullOrEmpty(englishCountryName, "EnglishCountryName");

        locale = Locale.forLanguageTag(languageTag);
        displayName = countryName;
        this.englishCountryName = englishCountryName;
        currency = Currency.getInstance(currencyCode);
    }

    /**
     * Language tag follows a standardized code prescribed by RFC 5646.
     *
     * @return language tag
     * @see Locale#toLanguageTag()
     */
    public String getLanguageTag() {
        return locale.toLanguageTag();
    }

    /**
     * Human readable locale display name.
     *
     * @return parsed country name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get ISO currency code, a three-letter abbreviation according to ISO 4217.
     *
     * @return ISO code of currency.
     * @see Currency#getCurrencyCode()
     */
    public String getCurrencyCode() {
        return currency.getCurrencyCode();
    }

    /**
     * Get ISO country code, a two-letter abbreviation according to ISO 3166.
     *
     * @return ISO code of country.
     * @see Locale#getCountry()
     */
    public String getCountryCode() {
        // Derived from the region of the parsed locale rather than stored separately.
        return locale.getCountry();
    }

    /**
     * English country name, can differ from {@link #getDisplayName()}.
     *
     * @return English name of country.
     */
    public String getEnglishCountryName() {
        return englishCountryName;
    }

    /**
     * Equality uses locale, display name and currency only; the English name is ignored, so two
     * entries that differ only in it are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Country country = (Country) o;

        if ((currency != null) ? !currency.equals(country.currency) : (country.currency != null)) {
            return false;
        }
        if ((displayName != null) ? !displayName.equals(country.displayName) : (country.displayName != null)) {
            return false;
        }
        if ((locale != null) ? !locale.equals(country.locale) : (country.locale != null)) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same three fields as equals, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        int result = (locale != null) ? locale.hashCode() : 0;
        result = (31 * result) + ((displayName != null) ? displayName.hashCode() : 0);
        result = (31 * result) + ((currency != null) ? currency.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("locale", locale)
            .add("displayName", displayName)
            .add("currency", currency)
            .toString();
    }

    /**
     * Orders by display name with a collator for the JVM default locale, so the order depends on
     * that setting and need not agree with equals; a new collator is fetched on each comparison.
     */
    @Override
    public int compareTo(Country country) {
        final Collator collator = Collator.getInstance();
        return collator.compare(this.displayName, country.getDisplayName());
    }

    private static final class CountryLoader {
        private static final Logger LOGGER = LoggerFactory.getLogger(CountryLoader.class);

        private static final String COUNTRIES_FILE_ENCODING = "UTF-8";
        private static final String COUNTRIES_FILE = "countries.csv";
        private static final String PROPERTY_DELIMITER = ";";

        /**
         * Zero-based column indexes into a split row; a row needs at least thirteen fields,
         * otherwise the index lookup throws and the row is skipped.
         */
        private static final int LANGUAGE_TAG = 12;
        private static final int REGION_NAME = 1;
        private static final int ENGLISH_REGION_NAME = 0;
        private static final int CURRENCY_CODE = 7;

        /**
         * Counts lines read so far, including the header, and is shared between parsing and error
         * logging so that a failure reports the row where it happened.
         */
        private int lineNumber;
        private Map<String, Country> countries;

        private URI countriesFileURI() throws URISyntaxException, FileNotFoundException {
            URL resource = CountryLoader.class.getClassLoader().getResource(COUNTRIES_FILE);
            if (resource == null) {
                throw new FileNotFoundException(COUNTRIES_FILE);
            }

            return resource.toURI();
        }

        private void load() throws IOException {
            lineNumber = 0;
            Map<String, Country> result = Maps.newHashMap();
            InputStream inputStream = countriesAsStream();

            // Try-with-resources closes the reader and with it the resource stream; the lines are
            // consumed sequentially, which the line counter relies on.
            try (final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(COUNTRIES_FILE_ENCODING)))) {
                br
                    .lines()
                    .map(this::parseCountryLineSafely)
                    .filter(country -> country.isPresent())
                    .forEach(country -> {
                        // A later row with the same normalized tag replaces the earlier one.
                        result.put(country.get().getLanguageTag(), country.get());
                    });
            }

            // Copying into an immutable map means the shared cache cannot be modified after
            // loading.
            countries = ImmutableMap.copyOf(result);
        }

        private InputStream countriesAsStream() throws FileNotFoundException {
            InputStream countriesAsStream = CountryLoader.class.getClassLoader().getResourceAsStream(COUNTRIES_FILE);
            if (countriesAsStream == null) {
                throw new FileNotFoundException(COUNTRIES_FILE);
            }

            return countriesAsStream;
        }

        private Optional<Country> parseCountryLine(String line) {
            // Incremented before any parsing, so if this row throws, the counter already points at
            // it.
            ++lineNumber;
            // first line is the header
            if (lineNumber == 1) {
                return Optional.empty();
            }

            // String.split drops trailing empty fields, so a row whose last columns are empty can
            // come back shorter than thirteen and fail on the index lookup.
            String[] lineValues = line.split(PROPERTY_DELIMITER);
            String languageTag = lineValues[LANGUAGE_TAG];
            String regionName = lineValues[REGION_NAME];
            String englishCountryName = lineValues[ENGLISH_REGION_NAME];
            String currency = lineValues[CURRENCY_CODE];

            Country country = new Country(languageTag, regionName, currency, englishCountryName);

            return Optional.of(country);
        }

        /**
         * Catches any exception from a single row, logs its line number and the error, and returns
         * empty, so one bad row does not stop the whole load.
         */
        private Optional<Country> parseCountryLineSafely(String line) {
            try {
                return parseCountryLine(line);
            }
            catch (Exception e) {
                LOGGER.error(String.format("Unable to load country. [Invalid line %d] %s: %s", lineNumber, e.getClass(), e.getMessage()));
                return Optional.empty();
            }
        }

        public Map<String, Country> countries() {
            return countries;
        }
    }
}
