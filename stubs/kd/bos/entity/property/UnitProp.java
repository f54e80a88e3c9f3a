// Stand-in for the platform's UnitProp: a measuring-unit field, optionally tied to the material field whose units it offers.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
    private String materielField;

    public UnitProp() {
    }

    public UnitProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The key of the material field the unit belongs to, or null. */
    public String getMaterielField() {
        return materielField;
    }

    public void setMaterielField(String materielField) {
        this.materielField = materielField;
    }
}
