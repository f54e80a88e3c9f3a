// Stand-in for the platform's CoreLicenseServiceImpl: licences are not rebuilt, so it answers "not licensed" (mode 0).
package kd.bos.license.api;

public class CoreLicenseServiceImpl implements ICoreLicenseService {
    @Override
    public int getModeType() {
        return 0;
    }
}
