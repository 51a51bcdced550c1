/*
 * Resolves an IP address string to a two-letter country code using a GeoLite2 country database
 * read from the classpath. The bean is lazy, and its init method, which runs after construction,
 * loads the whole database into memory; resolve depends on that reader having been set. An address
 * missing from the database yields null rather than an error.
 */
package com.avast.business.region;

import com.avast.business.exception.BusinessConsoleException;
import com.maxmind.db.Reader;
import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CountryResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

/**
 * Lazy loader for geoip2 library.
 */
@Lazy
@Named
public class GeoIp2CountryResolver implements CountryResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeoIp2CountryResolver.class);

    private static final String GEO_IP_DATABASE = "geoip/GeoLite2-Country.mmdb";

    private DatabaseReader databaseReader;

    /**
     * After all services instantiation, open and load geoip2 database to memory.
     *
     * @throws IOException during database loading
     */
    @PostConstruct
    public void init() throws IOException {
        ClassLoader classLoader = getClass().getClassLoader();
        // The classpath stream is closed after building because memory mode copies the database
        // content into the reader.
        try (InputStream databaseFileAsStream = classLoader.getResourceAsStream(GEO_IP_DATABASE)) {
            databaseReader = new DatabaseReader.Builder(databaseFileAsStream).fileMode(Reader.FileMode.MEMORY).build();
        }

        LOGGER.info("GeoIp2 database was loaded. [{}]", GEO_IP_DATABASE);
    }

    @Override
    public String resolve(String ipAddress) {
        LOGGER.debug("IP: [{}].", ipAddress);

        String countryCode;
        try {
            // getByName also accepts host names, which triggers a DNS lookup; an unresolvable
            // value raises UnknownHostException, an IOException, and is rethrown as
            // BusinessConsoleException below.
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            CountryResponse countryResponse = databaseReader.country(inetAddress);

            countryCode = countryResponse.getCountry().getIsoCode();
        }
        catch (AddressNotFoundException e) {
            // Only logged, so callers receive null for an address the database does not contain.
            LOGGER.warn(String.format("IP address [%s] not found.", ipAddress));
            countryCode = null;
        }
        catch (GeoIp2Exception | IOException e) {
            throw new BusinessConsoleException(String.format("IP address [%s] resolving has failed.", ipAddress), e);
        }

        LOGGER.debug("Country code: [{}].", countryCode);
        return countryCode;
    }
}
