/*
 * Checks two things: that SettingDefaults binds a separate default TestSettings for each
 * Application from the /test-settings resource location, and that SettingValueResolver deep-merges
 * partial changes over those defaults and clears one property addressed by a JSON path. Scan and
 * TestSettings are the value types the defaults are bound to. Each test calls initialize before
 * getDefaults.
 */
package com.avast.business.platform.settings;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.business.platform.account.Application;
import com.avast.business.platform.settings.model.SettingsValue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsTest {

    public enum Mode { FULL, QUICK }

    public static class Scan {
        public Integer interval;
        public Mode mode;
        public List<String> paths;

        public Integer getInterval() {
            return interval;
        }

        public void setInterval(Integer interval) {
            this.interval = interval;
        }
    }

    public static class TestSettings implements SettingsValue {
        public Scan scan;
        public String name;

        public Scan getScan() {
            return scan;
        }

        public void setScan(Scan scan) {
            this.scan = scan;
        }
    }

    /**
     * Points the defaults loader at TestSettings as the target type and at /test-settings as the
     * resource location.
     */
    static class TestDefaults extends SettingDefaults<TestSettings> {
        @Override
        protected Class<TestSettings> getValueClass() {
            return TestSettings.class;
        }

        @Override
        protected String getResourceLocation() {
            return "/test-settings";
        }
    }

    private final SettingValueResolver resolver = new SettingValueResolver();

    @Test
    void defaultsAreLoadedPerApplication() throws IOException {
        TestDefaults defaults = new TestDefaults();
        defaults.initialize();
        // The same field differs by application: interval is 20 for CLOUD_CARE here, and 10 for
        // AVAST_BUSINESS, as the merge test shows.
        assertThat(defaults.getDefaults(Application.CLOUD_CARE).scan.interval).isEqualTo(20);
        assertThat(defaults.getDefaults(Application.MANAGED_WORKPLACE).name).isEqualTo("ManagedWorkplace");
        assertThat(defaults.getDefaults(Application.AVAST_BUSINESS).scan.mode).isEqualTo(Mode.FULL);
    }

    @Test
    void changesMergeDeeplyAndAPropertyIsClearedByPath() throws IOException {
        TestDefaults defaults = new TestDefaults();
        defaults.initialize();
        TestSettings changes = new TestSettings();
        changes.scan = new Scan();
        changes.scan.mode = Mode.QUICK;
        changes.scan.paths = List.of("d:", "e:");

        // The changes leave interval and name null. The result therefore keeps the defaults' 10
        // and AvastBusiness, while mode and paths come from the changes. This shows the merge goes
        // into the nested Scan instead of replacing it whole.
        TestSettings merged = resolver.merge(defaults.getDefaults(Application.AVAST_BUSINESS), changes);
        assertThat(merged.scan.interval).isEqualTo(10);
        assertThat(merged.scan.mode).isEqualTo(Mode.QUICK);
        assertThat(merged.scan.paths).containsExactly("d:", "e:");
        assertThat(merged.name).isEqualTo("AvastBusiness");

        // Only the addressed leaf becomes null. The next line checks that the sibling mode in
        // merged still holds QUICK.
        assertThat(resolver.setPropertyToNull(merged, "$.scan.interval").scan.interval).isNull();
        assertThat(merged.scan.mode).isEqualTo(Mode.QUICK);
    }
}
