// Stand-in for the platform's GalaxyExtPointProvider: extension-point implementations registered per interface.
package kd.bos.product;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GalaxyExtPointProvider {
    private static final Map<Class<?>, Object> impls = new ConcurrentHashMap<>();
    private static final GalaxyExtPointProvider instance = new GalaxyExtPointProvider();

    public static GalaxyExtPointProvider create() {
        return instance;
    }

    public static <T> void register(Class<T> extPoint, T impl) {
        impls.put(extPoint, impl);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtPointImpl(Class<T> extPoint) {
        return (T) impls.get(extPoint);
    }
}
