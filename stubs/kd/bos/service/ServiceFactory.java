// Stand-in for the platform's ServiceFactory: an in-process service registry. getService answers what register put in; otherwise it creates a default implementation by name once and keeps it.
package kd.bos.service;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default implementation lookup for a service type a.b.IFooService (first match wins):
 * a.b.IFooServiceImpl, then a.b.FooServiceImpl (leading "I" dropped), then the type itself when it
 * is a concrete class. Stand-ins of service interfaces therefore put their default implementation
 * next to the interface under one of those names. No match: IllegalStateException.
 */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** Makes impl the answer for serviceClass (replacing any earlier one). */
    public static <T> void register(Class<T> serviceClass, T impl) {
        SERVICES.put(serviceClass, impl);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.computeIfAbsent(serviceClass, ServiceFactory::createDefault);
    }

    private static Object createDefault(Class<?> type) {
        String pkg = type.getPackage() == null ? "" : type.getPackage().getName() + ".";
        String simple = type.getSimpleName();
        String[] candidates = { type.getName() + "Impl",
                simple.length() > 1 && simple.charAt(0) == 'I' && Character.isUpperCase(simple.charAt(1))
                        ? pkg + simple.substring(1) + "Impl" : null };
        for (String name : candidates) {
            if (name == null) {
                continue;
            }
            Class<?> impl;
            try {
                impl = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            return instantiate(impl);
        }
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            return instantiate(type);
        }
        throw new IllegalStateException("no service registered for " + type.getName());
    }

    private static Object instantiate(Class<?> impl) {
        try {
            return impl.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + impl.getName(), e);
        }
    }
}
