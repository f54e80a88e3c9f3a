// Stand-in for the platform's RefEntityType: a referenced entity cut to the properties a reference needs, keeping the referenced type's number, name and master-id keys.
package kd.bos.entity;

public class RefEntityType extends BasedataEntityType {
    public RefEntityType(String name) {
        super(name);
    }
}
