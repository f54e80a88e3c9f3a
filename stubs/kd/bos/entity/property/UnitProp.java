// Stand-in for the platform's UnitProp: a measuring-unit field, optionally tied to the material field whose units it offers.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
    private String materielField;

    /** The key of the material field the unit belongs to, or null. */
    public String getMaterielField() {
        return materielField;
    }
}
