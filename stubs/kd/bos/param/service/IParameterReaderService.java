// Stand-in for the platform's IParameterReaderService: reads the public and custom parameters.
package kd.bos.param.service;

import java.util.Map;

import kd.bos.entity.param.CustomParam;

public interface IParameterReaderService {
    Map<String, Object> loadPublicParameterFromCache();

    /** The searched keys of the custom parameter group that have a value, as a map. */
    Object loadCustomParameterFromCache(CustomParam customParam);
}
