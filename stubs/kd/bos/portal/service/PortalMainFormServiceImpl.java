// Stand-in for the platform's PortalMainFormServiceImpl: portal form ids from System properties (empty when unset).
package kd.bos.portal.service;

public class PortalMainFormServiceImpl implements IPortalMainFormService {
    @Override
    public String getNewPortalForm() {
        return System.getProperty("portal.newmainform", "");
    }

    @Override
    public String getOldPortalForm() {
        return System.getProperty("portal.oldmainform", "");
    }
}
