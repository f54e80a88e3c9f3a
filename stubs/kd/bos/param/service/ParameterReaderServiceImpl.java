// Stand-in for the platform's ParameterReaderServiceImpl: the public parameters registered in ParameterReader.
package kd.bos.param.service;

import java.util.Map;

import kd.bos.param.ParameterReader;

public class ParameterReaderServiceImpl implements IParameterReaderService {
    @Override
    public Map<String, Object> loadPublicParameterFromCache() {
        return ParameterReader.loadPublicParameterFromCache();
    }
}
