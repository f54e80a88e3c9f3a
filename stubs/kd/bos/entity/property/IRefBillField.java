// Stand-in for the platform's IRefBillField: a property referring to a bill: the bill's entity and whether only audited bills may be picked.
package kd.bos.entity.property;

public interface IRefBillField extends IFieldHandle {
    String getBaseEntityId();

    boolean isShowOnlyAudited();
}
