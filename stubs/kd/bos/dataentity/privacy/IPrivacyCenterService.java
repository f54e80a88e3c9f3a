// Stand-in for the platform's IPrivacyCenterService: the privacy center service, handing out the tenant-wide privacy switches.
package kd.bos.dataentity.privacy;

public interface IPrivacyCenterService {
    IPrivacyGlobalControl getGlobalControl();
}
