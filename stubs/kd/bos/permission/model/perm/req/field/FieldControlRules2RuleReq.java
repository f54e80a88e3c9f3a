// Stand-in for the platform's FieldControlRules2RuleReq: asks which field control rule applies to each record (rows, the user's rules, and the fields holding the record's org).
package kd.bos.permission.model.perm.req.field;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.FieldControlRules;

public class FieldControlRules2RuleReq {
    private final DynamicObjectCollection dataEntities;
    private final FieldControlRules fieldControlRules;
    private final String mainOrgField;
    private final String dimension;
    private final String dataDimensionField;

    /**
     * @param dimension the entity's permission dimension (the org entity, e.g. "bos_org")
     * @param dataDimensionField the field holding the dimension value, used before mainOrgField
     */
    public FieldControlRules2RuleReq(DynamicObjectCollection dataEntities, FieldControlRules fieldControlRules,
            String mainOrgField, String dimension, String dataDimensionField) {
        this.dataEntities = dataEntities;
        this.fieldControlRules = fieldControlRules;
        this.mainOrgField = mainOrgField;
        this.dimension = dimension;
        this.dataDimensionField = dataDimensionField;
    }

    public DynamicObjectCollection getDataEntities() {
        return dataEntities;
    }

    public FieldControlRules getFieldControlRules() {
        return fieldControlRules;
    }

    public String getMainOrgField() {
        return mainOrgField;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }
}
