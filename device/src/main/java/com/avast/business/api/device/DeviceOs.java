/*
 * Catalogs known Windows, Windows Server and macOS releases, each carrying a short id, a display
 * name, its DevicePlatform and an obsolete flag. Lookups by id scan all constants with exact,
 * case-sensitive string equality. fromId falls back to WIN_NOSUPPORT with a warning instead of
 * failing, while isDefined lets a caller test an id first. The obsolete flag splits the constants
 * into two disjoint sets through obsoleteSet and supportedSet.
 */
package com.avast.business.api.device;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains all user's OS variants.
 */
public enum DeviceOs {

    /**
     * WIN_NOSUPPORT is also the fallback that fromId returns for any unrecognised id, so it must
     * stay defined.
     */
    WIN_NOSUPPORT("win", "Windows", DevicePlatform.WIN, true),
    WIN_XP("wxp", "Windows XP", DevicePlatform.WIN, true),
    /**
     * Shares its display name with WIN_XP, so only the id, not the name, identifies a constant.
     */
    WIN_XP_64("wxp64", "Windows XP", DevicePlatform.WIN, true),
    WIN_VISTA("wvista", "Windows Vista", DevicePlatform.WIN, true),
    WIN_2000("w2k0", "Windows 2000", DevicePlatform.WIN, true),
    WIN_7("w7", "Windows 7", DevicePlatform.WIN),
    WIN_8("w8", "Windows 8", DevicePlatform.WIN),
    WIN_8_1("w81", "Windows 8.1", DevicePlatform.WIN),
    WIN_10("w10", "Windows 10", DevicePlatform.WIN),
    WIN_11("w11", "Windows 11", DevicePlatform.WIN),

    WIN_SERVER_2003("srv2k3", "Windows Server 2003", DevicePlatform.WIN_SERVER, true),
    WIN_SERVER_2003_R2("srv2k3r2", "Windows Server 2003 R2", DevicePlatform.WIN_SERVER, true),

    WIN_SERVER_HOME("hsrv", "Windows Home Server", DevicePlatform.WIN_SERVER, true),
    WIN_STORAGE_SERVER_2003("ssrv", "Windows Storage Server 2003", DevicePlatform.WIN_SERVER, true),
    WIN_SERVER_2008("srv2k8", "Windows Server 2008", DevicePlatform.WIN_SERVER, true),
    WIN_SERVER_2008_R2("srv2k8r2", "Windows Server 2008 R2", DevicePlatform.WIN_SERVER),
    WIN_SERVER_2012("srv2k12", "Windows Server 2012", DevicePlatform.WIN_SERVER),
    WIN_SERVER_2012_R2("srv2k12r2", "Windows Server 2012 R2", DevicePlatform.WIN_SERVER),
    WIN_SERVER_10("srv10", "Windows Server", DevicePlatform.WIN_SERVER),
    WIN_SERVER_2016("srv2k16", "Windows Server 2016", DevicePlatform.WIN_SERVER),
    WIN_SERVER_2019("srv2k19", "Windows Server 2019", DevicePlatform.WIN_SERVER),
    WIN_SERVER_2022("srv2k22", "Windows Server 2022", DevicePlatform.WIN_SERVER),

    /**
     * macOS ids are release names that may contain spaces and capitals, such as "Big Sur". fromId
     * matches them only when case and spacing agree exactly.
     */
    MAC_OSX("OSX", "OS X", DevicePlatform.MAC, true),
    MAC_SNOW_LEOPARD("Snow Leopard", "OS X Snow Leopard", DevicePlatform.MAC, true),
    MAC_LION("Lion", "OS X Lion", DevicePlatform.MAC, true),
    MAC_MOUNTAIN_LION("Mountain Lion", "OS X Mountain Lion", DevicePlatform.MAC, true),
    MAC_MAVERICKS("Mavericks", "OS X Mavericks", DevicePlatform.MAC, true),
    MAC_YOSEMITE("Yosemite", "OS X Yosemite", DevicePlatform.MAC),
    MAC_EL_CAPITAN("El Capitan", "OS X El Capitan", DevicePlatform.MAC),
    MAC_SIERRA("Sierra", "macOS Sierra", DevicePlatform.MAC),
    MAC_HIGH_SIERRA("High Sierra", "macOS High Sierra", DevicePlatform.MAC),
    MAC_MOJAVE("Mojave", "macOS Mojave", DevicePlatform.MAC),
    MAC_CATALINA("Catalina", "macOS Catalina", DevicePlatform.MAC),
    MAC_BIG_SUR("Big Sur", "macOS Big Sur", DevicePlatform.MAC),
    MAC_MONTEREY("Monterey", "macOS Monterey", DevicePlatform.MAC),
    MAC_VENTURA("Ventura", "macOS Ventura", DevicePlatform.MAC),
    MAC_SONOMA("Sonoma", "macOS Sonoma", DevicePlatform.MAC),
    MAC_SEQUOIA("Sequoia", "macOS Sequoia", DevicePlatform.MAC);

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceOs.class);

    private final String id;
    private final String name;
    private final DevicePlatform platform;
    private final boolean obsolete;

    /**
     * The three-argument form marks the release as supported, with obsolete set to false.
     */
    DeviceOs(String id, String name, DevicePlatform platform) {
        this.id = id;
        this.name = name;
        this.platform = platform;
        this.obsolete = false;
    }

    DeviceOs(String id, String name, DevicePlatform platform, boolean obsolete) {
        this.id = id;
        this.name = name;
        this.platform = platform;
        this.obsolete = obsolete;
    }

    public static DeviceOs fromId(String osId) {
        // findAny runs over a sequential stream of values(), and each id is distinct, so at most
        // one constant matches. A null osId matches nothing, because equals is called on each
        // constant's id, so it reaches the fallback below.
        Optional<DeviceOs> deviceOs = Arrays.stream(DeviceOs.values()).filter(os -> os.getId().equals(osId)).findAny();

        if (deviceOs.isPresent()) {
            return deviceOs.get();
        }
        else {
            // For example, fromId("w12") logs this warning and returns WIN_NOSUPPORT, whose
            // platform is WIN.
            LOGGER.warn("Got unsupported OS id [{}], it will be treated as [{}]", osId, DeviceOs.WIN_NOSUPPORT);
            return DeviceOs.WIN_NOSUPPORT;
        }
    }

    public static boolean isDefined(String osId) {
        // Uses the same exact matching as fromId, so isDefined(x) is false exactly when fromId(x)
        // would log and fall back.
        return Arrays.stream(values()).anyMatch(v -> v.getId().equals(osId));
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public DevicePlatform getPlatform() {
        return this.platform;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public static Collection<DeviceOs> obsoleteSet() {
        // Collects into an EnumSet, so the result iterates in declaration order and each call
        // returns a new mutable set.
        return Stream.of(DeviceOs.values())
            .filter(DeviceOs::isObsolete)
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(DeviceOs.class)));
    }

    public static Collection<DeviceOs> supportedSet() {
        // This is the complement of obsoleteSet, so together the two sets cover every constant
        // exactly once.
        return Stream.of(DeviceOs.values())
            .filter(f -> !f.isObsolete())
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(DeviceOs.class)));
    }
}
