// Stand-in for the platform's ICtsyApiDispatchService: calls an API of another tenant (a web API call with a parameter map, or a post of JSON text); here the other tenant answers in-process (default implementation: CtsyApiDispatchServiceImpl).
package kd.bos.ctsy.api;

import java.util.Map;

public interface ICtsyApiDispatchService {
    /** Calls the tenant's web API at path with params; the reply is a map. */
    Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params);

    /** Posts the JSON body to the tenant's open API at path; the reply is JSON text. */
    String post(String tenantCode, String accountId, String path, String body);
}
