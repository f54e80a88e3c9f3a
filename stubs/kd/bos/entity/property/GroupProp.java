// Stand-in for the platform's GroupProp: the group field of a basedata (the record's group, itself a basedata).
package kd.bos.entity.property;

public class GroupProp extends BasedataProp {
    public GroupProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
