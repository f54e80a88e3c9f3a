// Stand-in for the platform's IParameterReaderService: reads the public parameters.
package kd.bos.param.service;

import java.util.Map;

public interface IParameterReaderService {
    Map<String, Object> loadPublicParameterFromCache();
}
