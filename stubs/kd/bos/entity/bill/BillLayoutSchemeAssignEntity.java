// Stand-in for the platform's BillLayoutSchemeAssignEntity: a layout scheme assigned to a bill (its id and number).
package kd.bos.entity.bill;

public class BillLayoutSchemeAssignEntity {
    private Long id;
    private String number;

    public BillLayoutSchemeAssignEntity(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }
}
