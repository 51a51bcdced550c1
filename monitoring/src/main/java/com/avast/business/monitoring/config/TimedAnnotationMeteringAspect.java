/*
 * Times each execution of a @Timed method with a Micrometer timer and counts its outcome in a
 * `_success` or `_exception` counter. Every meter is named after the target's canonical class name
 * plus the method name. The around advice looks up or creates the timer, runs the method, bumps
 * the matching counter and stops the sample in a finally block. When the Spring context refreshes,
 * the listener goes through each bean definition that is not marked @Lazy and registers the same
 * three meters for every public @Timed method. The meters therefore exist before the first call,
 * and both paths share the registry and the name builders, so their names match.
 */
package com.avast.business.monitoring.config;

import io.micrometer.core.annotation.Timed;
import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;
import io.micrometer.core.instrument.config.NamingConvention;
import io.micrometer.core.instrument.search.MeterNotFoundException;
import io.micrometer.core.instrument.search.RequiredSearch;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Times methods annotated with {@link io.micrometer.core.annotation.Timed} and counts their successful and
 * exceptional invocations. On context refresh, the timer and counters of every such method of non-lazy beans are
 * registered up front.
 */
@Named
@Aspect
public class TimedAnnotationMeteringAspect implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimedAnnotationMeteringAspect.class);

    public static final String EXCEPTION_SUFFIX = "_exception";
    public static final String SUCCESS_SUFFIX = "_success";

    private final MeterRegistry registry;

    public TimedAnnotationMeteringAspect(MeterRegistry registry) {
        this.registry = registry;

        // Dot naming keeps the dotted class.method names as they are, and the collectd object name
        // factory splits names at those dots.
        registry.config().namingConvention(NamingConvention.dot);
    }

    @Around("execution (@io.micrometer.core.annotation.Timed * *.*(..))")
    public Object timedMethod(ProceedingJoinPoint pjp) throws Throwable {
        Timer timer = getOrCreateTimer(pjp);

        // The sample starts after the timer lookup, so the cost of the lookup or registration is
        // not part of the measured time.
        Timer.Sample sample = Timer.start(registry);
        try {
            Object invocationResult = pjp.proceed();
            increment(getMetricNameSuccess(pjp));
            return invocationResult;
        } catch (Exception e) {
            increment(getMetricNameException(pjp));
            throw e;
        } finally {
            // A single timer records both outcomes, because stop runs whether proceed returned or
            // threw.
            sample.stop(timer);
        }
    }

    private Timer getOrCreateTimer(ProceedingJoinPoint pjp) {
        String metricName = getMetricName(pjp);
        return getOrCreateTimer(metricName);
    }

    private Timer getOrCreateTimer(String metricName) {
        // registry.get throws MeterNotFoundException when no meter has this name; the catch below
        // then registers a new timer, so repeated calls return the same timer.
        RequiredSearch requiredSearch = registry.get(metricName);
        Timer timer;
        try {
            timer = requiredSearch.timer();
        } catch (MeterNotFoundException e) {
            timer = registry.timer(metricName);
        }
        return timer;
    }

    private void increment(String metricName) {
        Counter counter = getOrCreateCounter(metricName);
        counter.increment();
    }

    private Counter getOrCreateCounter(String metricName) {
        try {
            RequiredSearch requiredSearch = registry.get(metricName);
            return requiredSearch.counter();
        } catch (MeterNotFoundException e) {
            return registry.counter(metricName);
        }
    }

    private String getMetricNameException(JoinPoint joinPoint) {
        return getMetricName(joinPoint) + EXCEPTION_SUFFIX;
    }

    private String getMetricNameSuccess(JoinPoint joinPoint) {
        return getMetricName(joinPoint) + SUCCESS_SUFFIX;
    }

    private String getMetricName(JoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();

        // The runtime class of the target is used, not the declaring class of the method. A bean
        // of class com.avast.pkg.MyClass calling myMethod yields com.avast.pkg.MyClass.myMethod,
        // which is the same name startup registration builds from the proxy's target class.
        return getMetricName(joinPoint.getTarget().getClass(), method);
    }

    private String getMetricName(Class<?> meteredClass, Method method) {
        return meteredClass.getCanonicalName() + "." + method.getName();
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        LOGGER.info("Initializing metrics for @Timed annotated methods.");
        ApplicationContext applicationContext = contextRefreshedEvent.getApplicationContext();

        String[] beanNames = applicationContext.getBeanDefinitionNames();

        // @Lazy beans are skipped because getBean below would otherwise create them during
        // refresh.
        Set<String> lazyBeanNames = getLazyInitializedBeanNames(applicationContext);

        Arrays.stream(beanNames)
              .filter(beanName -> !lazyBeanNames.contains(beanName))
              .forEach(beanName -> registerMetricsIfAnnotated(applicationContext, beanName));

        LOGGER.info("Initialization of metrics finished.");
    }

    private void registerMetricsIfAnnotated(ApplicationContext applicationContext, String beanName) {
        // getBean returns the instance the context hands out, which may be an AOP proxy rather
        // than the target object.
        Object bean = applicationContext.getBean(beanName);

        Class<?> beanClass = getBeanClass(bean);
        Method[] allBeanMethods = beanClass.getMethods();
        // findAnnotation also searches overridden declarations in superclasses and interfaces, so
        // an inherited @Timed marks the method too.
        List<String> methodMetricNames = Arrays.stream(allBeanMethods)
                                               .filter(method -> AnnotationUtils.findAnnotation(method,
                                                                                                Timed.class) != null)
                                               .map(method -> getMetricName(beanClass, method))
                                               .collect(Collectors.toList());

        methodMetricNames.forEach(this::registerTimerAndCounters);
    }

    private Set<String> getLazyInitializedBeanNames(ApplicationContext applicationContext) {
        String[] lazyBeanNames = applicationContext.getBeanNamesForAnnotation(Lazy.class);
        return new HashSet<>(Arrays.asList(lazyBeanNames));
    }

    private Class<?> getBeanClass(Object bean) {
        // A proxy's own class would give names that the advice, which uses the target class, never
        // records under.
        if (AopUtils.isAopProxy(bean)) {
            return AopUtils.getTargetClass(bean);
        } else {
            return bean.getClass();
        }
    }

    /**
     * Each lookup reuses an existing meter, so this registration can run again on a later refresh
     * without creating duplicates.
     */
    private void registerTimerAndCounters(String metricName) {
        getOrCreateTimer(metricName);
        getOrCreateCounter(metricName + SUCCESS_SUFFIX);
        getOrCreateCounter(metricName + EXCEPTION_SUFFIX);
    }

}
