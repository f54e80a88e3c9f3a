// Stand-in for the platform's MainOrgExchanger: switches a bill's main organization to another org record, reporting an org that cannot be found.
package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.validate.ErrorLevel;

public class MainOrgExchanger {
    private final IDataModel model;
    private final MainOrgProp mainOrgProp;
    private OperationResult exchangeResult;

    public MainOrgExchanger(IDataModel model, MainOrgProp mainOrgProp) {
        this.model = model;
        this.mainOrgProp = mainOrgProp;
    }

    /**
     * Loads the org record with the id and sets it as the bill's main org. When no such org
     * exists the field keeps its value and the result holds the error.
     */
    public void exchangeMainOrg(long orgId) {
        exchangeResult = null;
        DynamicObject org = model.loadReferenceData(mainOrgProp.getComplexType(), orgId);
        if (org == null) {
            exchangeResult = new OperationResult();
            exchangeResult.addErrorInfo(new OperateErrorInfo(
                    String.format("Organization %d of field %s was not found.", orgId, mainOrgProp.getName()),
                    ErrorLevel.Error));
            return;
        }
        model.setValue(mainOrgProp.getName(), org);
    }

    /** The outcome of the last exchange: null when it went through, the errors otherwise. */
    public OperationResult getExchangeResult() {
        return exchangeResult;
    }
}
