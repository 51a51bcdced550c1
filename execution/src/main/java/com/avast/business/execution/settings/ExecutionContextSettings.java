/*
 * Holds the package prefixes scanned for execution context classes, bindable from properties under
 * the execution-context prefix.
 */
package com.avast.business.execution.settings;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties(prefix = "execution-context")
public class ExecutionContextSettings {

    private List<String> scannedPackages;

    public ExecutionContextSettings() {
        // These defaults apply only when nothing sets the list; setScannedPackages replaces the
        // whole list rather than adding to it.
        this.scannedPackages = Arrays.asList(
                "com.avast.business",
                "com.avast.bc",
                "com.avast.avm",
                "com.avast.dm"
        );
    }

    public List<String> getScannedPackages() {
        return scannedPackages;
    }

    public void setScannedPackages(List<String> scannedPackages) {
        this.scannedPackages = scannedPackages;
    }
}
