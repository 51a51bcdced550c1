/*
 * Maps execution contexts to and from JSON paired with a type identifier, so the concrete class
 * can be recovered on load. At startup initContextTypes scans the configured packages for concrete
 * ExecutionContext subtypes and indexes them by identifier. serialize computes the identifier for
 * the object's class, and deserialize looks it up in that index to choose the class the JSON is
 * mapped into. Both directions use getContextType, so a stored identifier matches an index key.
 */
package com.avast.business.execution.serialize;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.execution.settings.ExecutionContextSettings;
import com.avast.business.json.JsonMapper;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.reflections.Reflections;

@Named
public class ExecutionContextSerializer {

    private final JsonMapper jsonMapper;
    private final ExecutionContextSettings executionContextSettings;

    /**
     * Identifier-to-class index; it stays null until initContextTypes runs, so deserializing a
     * record that has an identifier depends on that having happened first.
     */
    private Map<String, Class<? extends ExecutionContext>> contextTypes;

    @Inject
    public ExecutionContextSerializer(JsonMapper jsonMapper,
                                      ExecutionContextSettings executionContextSettings) {
        this.jsonMapper = jsonMapper;
        this.executionContextSettings = executionContextSettings;
    }

    @PostConstruct
    public void initContextTypes() {
        contextTypes = new HashMap<>();

        final Reflections reflections = new Reflections(executionContextSettings.getScannedPackages().toArray());
        final Set<Class<? extends ExecutionContext>> executionContextClasses = reflections.getSubTypesOf(ExecutionContext.class);
        executionContextClasses.forEach(clazz -> {
            // Interfaces and abstract classes are skipped since they cannot be instantiated; if
            // two concrete classes share an identifier, the one visited last replaces the earlier
            // entry.
            if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
                contextTypes.put(getContextType(clazz), clazz);
            }
        });
    }

    public SavedExecutionContext serialize(ExecutionContext executionContext) {
        final String serializedContext = jsonMapper.map(executionContext);

        // The identifier comes from the runtime class, not the declared type, so a subclass is
        // saved under its own identifier.
        final String contextType = getContextType(executionContext.getClass());

        return new SavedExecutionContext(contextType, serializedContext);
    }

    private String getContextType(Class<? extends ExecutionContext> executionContextClass) {
        String contextType;

        final ContextType contextTypeAnnotation = executionContextClass.getAnnotation(ContextType.class);

        if (contextTypeAnnotation != null) {
            contextType = contextTypeAnnotation.value();
        } else {
            // Without the annotation the simple name is used, e.g. an unannotated class FooContext
            // is stored as "FooContext".
            contextType = executionContextClass.getSimpleName();
        }
        return contextType;
    }

    public ExecutionContext deserialize(SavedExecutionContext savedExecutionContext) {
        Class<? extends ExecutionContext> contextClass;

        final String contextType = savedExecutionContext.getContextType();

        // A record with no identifier is read as ShardExecutionContextImpl.
        if (contextType == null) {
            contextClass = ShardExecutionContextImpl.class;
        } else {
            contextClass = contextTypes.get(contextType);
            if (contextClass == null) {
                throw new BusinessConsoleException(String.format(
                        "ExecutionContext cannot be de-serialized, execution context class not found for ContextType [%s]. " +
                                "Context types are located by the @ContextType annotation. Scanning is done in java packages [%s].",
                        contextType, executionContextSettings.getScannedPackages()));
            }
        }

        return jsonMapper.map(savedExecutionContext.getSerializedContext(), contextClass);
    }
}
