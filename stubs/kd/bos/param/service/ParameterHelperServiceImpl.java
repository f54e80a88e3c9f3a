// Stand-in for the platform's ParameterHelperServiceImpl: the parameter root organisation, from the public parameter "paramRootOrgId" (none is registered in ParameterReader, so 100000, the platform's root org).
package kd.bos.param.service;

import kd.bos.param.ParameterReader;

public class ParameterHelperServiceImpl implements IParameterHelperService {
    /** The id of the root organisation a fresh platform creates. */
    public static final long DEFAULT_ROOT_ORG_ID = 100000L;

    @Override
    public long getParamRootOrgId() {
        Object id = ParameterReader.loadPublicParameterFromCache().get("paramRootOrgId");
        return id == null ? DEFAULT_ROOT_ORG_ID : Long.parseLong(id.toString());
    }
}
