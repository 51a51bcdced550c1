package com.avast.business.manifest.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of Manifest loader
 */
public class ApplicationManifestLoaderImpl implements ApplicationManifestLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationManifestLoaderImpl.class);

    private static final String CLASS_SUFFIX = ".class";

    @Override
    public Optional<Manifest> load(Class<?> anyAppClazz) {
        final String manifestPath = manifestPath(anyAppClazz);
        return readManifest(manifestPath);
    }

    private Optional<Manifest> readManifest(String manifestPath) {
        try {
            // Works for jar: and file: URLs alike; the stream is closed by try-with-resources.
            try (InputStream manifestStream = new URL(manifestPath).openStream()) {
                return Optional.of(new Manifest(manifestStream));
            }
        } catch (IOException e) {
            // Any read failure yields an empty Optional; the mapper then fills only start time and
            // uptime.
            LOGGER.warn("Unable to load application manifest!");
            return Optional.empty();
        }
    }

    /**
     * Example: class a.b.Foo at jar:file:/app.jar!/a/b/Foo.class becomes
     * jar:file:/app.jar!/META-INF/MANIFEST.MF.class, then jar:file:/app.jar!/META-INF/MANIFEST.MF
     * once ".class" is removed.
     */
    private String manifestPath(Class<?> anyAppClazz) {
        // we are able to take any class - we just need its location, from there we can form a path to MANIFEST.MF

        // Gets a name for class in OS - it's just Class.class for most classes (XX.class), Outer$Inner.class for nested ones.
        final String className = anyAppClazz.getName().substring(anyAppClazz.getName().lastIndexOf('.') + 1) + CLASS_SUFFIX;
        // Gets string path for class
        final String classPath = anyAppClazz.getResource(className).toString();
        // Also path of package in which the class is
        final String classRelativePath = anyAppClazz.getName().replace('.', '/');

        // To form a path to root of the archive, we will replace package of class with META-INF dir
        String manifestPath = classPath.replace(classRelativePath, "META-INF/MANIFEST.MF");

        // And at the end remove class name (remove .class).
        manifestPath = manifestPath.replace(CLASS_SUFFIX, "");

        return manifestPath;
    }
}
