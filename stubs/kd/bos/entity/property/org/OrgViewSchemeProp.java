// Stand-in for the platform's OrgViewSchemeProp: the org view scheme an org field browses organizations by (its id and number).
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {
    private Long id;
    private String number;

    public OrgViewSchemeProp() {
    }

    public OrgViewSchemeProp(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
