/*
 * Finds the interfaces of a class, optionally only those carrying a given annotation. It also
 * checks whether a method is declared with a method annotation on such an interface. Both public
 * finders pass through one internal method, where a null annotation means no filtering.
 */
package com.avast.business.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;

import org.reflections.ReflectionUtils;

public class ReflectionUtil {

	public static Set<Class<?>> getAllInterfaces(Class<?> clazz, boolean includeSuperclasses) {
		return getAllInterfacesInternal(clazz, includeSuperclasses, null);
	}

	public static <T extends Annotation> Set<Class<?>> getAllAnnotatedInterfaces(Class<?> clazz, boolean includeSuperclasses, Class<T> annotation) {
		return getAllInterfacesInternal(clazz, includeSuperclasses, annotation);
	}

	private static <T extends Annotation> Set<Class<?>> getAllInterfacesInternal(Class<?> clazz, boolean includeSuperclasses, Class<T> annotation) {
		// Without superclasses, only the interfaces listed directly on clazz count, not the
		// interfaces they extend or those of its superclasses.
		if (!includeSuperclasses) {
			Class<?>[] interfaces = clazz.getInterfaces();
			Set<Class<?>> annotatedInterfaces = Sets.newHashSet();
			for (Class<?> currentInterface : interfaces) {
				if (annotation == null || currentInterface.isAnnotationPresent(annotation)) {
					annotatedInterfaces.add(currentInterface);
				}
			}
			return annotatedInterfaces;
		}

		// With superclasses, the reflections library walks supertypes transitively and keeps those
		// the predicate accepts: interfaces, and only annotated ones when an annotation is given.
		@SuppressWarnings("unchecked")
		Set<Class<?>> allInterfaces = ReflectionUtils.getAllSuperTypes(clazz, new Predicate<Class<?>>() {

			@Override
			public boolean apply(Class<?> input) {
				if (annotation == null) {
					return input.isInterface();
				}
				return input.isInterface() && input.isAnnotationPresent(annotation);
			}
		});

		return allInterfaces;
	}

	public static boolean isAnnotatedInterfaceAndMethod(Class<?> clazz, Method originalMethod, Class<? extends Annotation> interfaceAnnotation,
	                                                    Class<? extends Annotation> methodAnnotation) {
		Set<Class<?>> allAnnotatedInterfaces = ReflectionUtil.getAllAnnotatedInterfaces(clazz, true, interfaceAnnotation);
		for (Class<?> annotatedInterface : allAnnotatedInterfaces) {
			try {
				// getMethod matches by name and exact parameter types, and it also sees methods
				// inherited from super-interfaces. An interface lacking the method is skipped
				// rather than failing the check.
				Method foundMethod = annotatedInterface.getMethod(originalMethod.getName(), originalMethod.getParameterTypes());
				if (!foundMethod.isAnnotationPresent(methodAnnotation)) {
					continue;
				}
				return true;
			} catch (NoSuchMethodException ex) {
				continue;
			}
		}
		return false;
	}
}
