/*
 * Builds JMX object names for metric names starting with com.avast., turning a dotted class.method
 * name into the package as domain, with the class, method and outcome as the type, scope and name
 * keys. Other names, and names that do not form a valid ObjectName, go to Dropwizard's default
 * factory. The suffixes it strips are the ones the timing aspect appends to its counter names, so
 * a plain timer maps to name=all.
 */
package com.avast.business.monitoring.jmx;

import com.avast.business.monitoring.config.TimedAnnotationMeteringAspect;
import com.codahale.metrics.jmx.DefaultObjectNameFactory;
import com.codahale.metrics.jmx.ObjectNameFactory;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * {@link ObjectNameFactory} which supports the collectd plugin.  <br/>
 * <strong>Example:</strong> <i>com.avast.pkg.MyClass.myMethod_success</i> becomes:
 * <i>com.avast.pkg:type=MyClass,scope=myMethod,name=success</i>
 */
public class CollectdFriendlyObjectNameFactory implements ObjectNameFactory {

    public static final String ALL_INVOCATIONS_METRIC_NAME = "all";
    public static final String EXCEPTION_INVOCATIONS_METRIC_NAME = "exception";
    public static final String SUCCESS_INVOCATIONS_METRIC_NAME = "success";

    private final DefaultObjectNameFactory defaultObjectNameFactory;

    public CollectdFriendlyObjectNameFactory() {
        defaultObjectNameFactory = new DefaultObjectNameFactory();
    }

    @Override
    public ObjectName createName(String type, String domain, String name) {
        if (isAvastMetric(name)) {
            return generateJmxName(type, domain, name);
        }

        // Use the default object name factory for metrics which are not ours
        return defaultObjectNameFactory.createName(type, domain, name);
    }

    private ObjectName generateJmxName(String type, String domain, String name) {
        try {
            // When the split parts cannot form a valid ObjectName, the name is still exported,
            // just in the default format.
            return getMetricName(name);
        } catch (MalformedObjectNameException ime) {
            // In case of an exception, use the DefaultObjectNameFactory
            return defaultObjectNameFactory.createName(type, domain, name);
        }
    }

    private ObjectName getMetricName(String name) throws MalformedObjectNameException {

        // Every name that reaches here starts with com.avast., so both this dot and the one found
        // in the class part always exist, and the substrings cannot fail.
        int methodPosition = name.lastIndexOf(".");
        String methodName = name.substring(methodPosition + 1);
        String metricName = ALL_INVOCATIONS_METRIC_NAME;

        // For example, myMethod_exception becomes scope myMethod with name exception, and a method
        // part without either suffix keeps name all.
        if (methodName.endsWith(TimedAnnotationMeteringAspect.EXCEPTION_SUFFIX)) {
            methodName = methodName.replace(TimedAnnotationMeteringAspect.EXCEPTION_SUFFIX, "");
            metricName = EXCEPTION_INVOCATIONS_METRIC_NAME;
        }

        // This check sees the method name after any exception suffix was removed, and on a match
        // it overrides the metric name set above.
        if (methodName.endsWith(TimedAnnotationMeteringAspect.SUCCESS_SUFFIX)) {
            methodName = methodName.replace(TimedAnnotationMeteringAspect.SUCCESS_SUFFIX, "");
            metricName = SUCCESS_INVOCATIONS_METRIC_NAME;
        }

        String fullClassName = name.substring(0, methodPosition);
        int classNamePosition = fullClassName.lastIndexOf(".");
        String packageName = fullClassName.substring(0, classNamePosition);
        String className = fullClassName.substring(classNamePosition + 1);

        // For example, com.avast.pkg.MyClass.myMethod becomes
        // com.avast.pkg:type=MyClass,scope=myMethod,name=all.
        return new ObjectName(packageName,
                              buildTable(className, methodName, metricName)
        );
    }

    private Hashtable<String, String> buildTable(String type, String scope, String name) {
        // Hashtable rejects null values, so a null part is left out of the key table instead of
        // being put in it.
        Hashtable<String, String> table = new Hashtable<>();
        if (type != null) {
            table.put("type", type);
        }
        if (scope != null) {
            table.put("scope", scope);
        }
        if (name != null) {
            table.put("name", name);
        }
        return table;
    }

    private boolean isAvastMetric(String name) {
        // A null name fails this check and is handed to the default factory.
        return name != null && name.startsWith("com.avast.");
    }

}
