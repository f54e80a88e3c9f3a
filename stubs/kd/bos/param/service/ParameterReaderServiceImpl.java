// Stand-in for the platform's ParameterReaderServiceImpl: the public and custom parameters of ParameterReader (none are registered there: empty maps).
package kd.bos.param.service;

import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.param.ParameterReader;

public class ParameterReaderServiceImpl implements IParameterReaderService {
    @Override
    public Map<String, Object> loadPublicParameterFromCache() {
        return ParameterReader.loadPublicParameterFromCache();
    }

    @Override
    public Object loadCustomParameterFromCache(CustomParam customParam) {
        return ParameterReader.loadCustomParameterFromCache(customParam);
    }
}
