// Stand-in for the platform's IPortalMainFormService: names the old and new portal main forms.
package kd.bos.portal.service;

public interface IPortalMainFormService {
    String getNewPortalForm();

    String getOldPortalForm();
}
