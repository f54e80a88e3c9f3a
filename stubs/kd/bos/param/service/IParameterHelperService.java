// Stand-in for the platform's IParameterHelperService: where system parameters are kept (the root organisation of parameters).
package kd.bos.param.service;

public interface IParameterHelperService {
    /** The organisation whose system parameters apply platform-wide. */
    long getParamRootOrgId();
}
