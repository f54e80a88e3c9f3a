// Stand-in for the platform's ServiceFactory: an in-process service registry. getService answers what register put in; otherwise it creates a default implementation by name once and keeps it; services are also found by their short name.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default implementation of a service type is the class named after it with "Impl" appended,
 * in the same package, without the leading "I" of an interface name: a.b.IFooService ->
 * a.b.FooServiceImpl, a.b.MetadataService -> a.b.MetadataServiceImpl. Stand-ins of service
 * interfaces therefore put their default implementation next to the interface under that name.
 * None: IllegalStateException.
 */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    /** Short service names (as DispatchService is given them) -> service type names. */
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    static {
        NAMES.put("BaseDataControllerService", "kd.bos.base.BaseDataControllerService");
    }

    /** Makes impl the answer for serviceClass (replacing any earlier one). */
    public static <T> void register(Class<T> serviceClass, T impl) {
        SERVICES.put(serviceClass, impl);
    }

    /** The service known by the short name; IllegalStateException for an unknown name. */
    public static Object getService(String serviceName) {
        String typeName = NAMES.get(serviceName);
        if (typeName == null) {
            throw new IllegalStateException("no service named " + serviceName);
        }
        try {
            return getService(Class.forName(typeName, true, Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service named " + serviceName, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.computeIfAbsent(serviceClass, ServiceFactory::createDefault);
    }

    private static Object createDefault(Class<?> type) {
        String simple = type.getSimpleName();
        if (simple.length() > 1 && simple.charAt(0) == 'I' && Character.isUpperCase(simple.charAt(1))) {
            simple = simple.substring(1);
        }
        String name = type.getPackage().getName() + "." + simple + "Impl";
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service registered for " + type.getName(), e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + name, e);
        }
    }
}
