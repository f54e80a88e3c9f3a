// Stand-in for the platform's TypesContainer: resolves classes by name (cached; null when absent) and creates instances with their no-arg constructor.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves class names through the thread's context loader (or this class's), caching hits and
 * giving null on failure; createInstance calls the no-arg constructor, even a private one,
 * rethrowing its runtime exceptions unwrapped.
 */
public final class TypesContainer {
    private static final Map<String, Class<?>> types = new ConcurrentHashMap<>();

    private TypesContainer() {
    }

    public static Class<?> getOrRegister(String className) {
        Class<?> type = types.get(className);
        if (type == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                type = Class.forName(className, true, loader != null ? loader : TypesContainer.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                return null;
            }
            types.put(className, type);
        }
        return type;
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        Class<?> type = getOrRegister(className);
        if (type == null) {
            throw new IllegalArgumentException("class not found: " + className);
        }
        return (T) createInstance(type);
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return (T) ctor.newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("cannot create " + type.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
