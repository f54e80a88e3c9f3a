// Stand-in for the platform's DispatchServiceImpl: resolves the service through the named factory's static getService(String) and calls the method by reflection, in this process.
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;

public class DispatchServiceImpl implements DispatchService {
    @Override
    public Object invoke(String factoryClassName, String serviceName, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        try {
            Class<?> factory = Class.forName(factoryClassName, true, Thread.currentThread().getContextClassLoader());
            Object service = factory.getMethod("getService", String.class).invoke(null, serviceName);
            Method method = findMethod(service.getClass(), methodName, args);
            method.setAccessible(true);
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(serviceName + "." + methodName + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + serviceName + "." + methodName, e);
        }
    }

    /** The public method with that name whose parameters accept the arguments. */
    private static Method findMethod(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = args[i] == null ? !types[i].isPrimitive() : ClassUtils.isAssignable(args[i].getClass(), types[i], true);
            }
            if (fits) {
                return m;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
