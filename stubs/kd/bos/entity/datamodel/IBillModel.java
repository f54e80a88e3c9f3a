// Stand-in for the platform's IBillModel: the data model of a bill, which knows the bill's main organisation.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
    /** The primary key of the organisation in the bill's main-org field, or null when empty. */
    Long getMainOrgId();
}
