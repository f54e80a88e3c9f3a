// Stand-in for the platform's DispatchService: calls a method of a service by names (the factory class, the service's short name, the method), here in-process.
package kd.bos.service;

public interface DispatchService {
    /** Calls methodName with params on the service the factory knows by serviceName and returns its result. */
    Object invoke(String factoryClassName, String serviceName, String methodName, Object... params);
}
