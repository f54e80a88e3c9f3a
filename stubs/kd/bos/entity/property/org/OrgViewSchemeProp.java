// Stand-in for the platform's OrgViewSchemeProp: the org view scheme an org field browses organizations by (its number).
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {
    private String number;

    public String getNumber() {
        return number;
    }
}
