// Stand-in for the platform's ParentBasedataProp: the parent field of a tree basedata, with the separator of the long numbers that chain parents and children.
package kd.bos.entity.property;

public class ParentBasedataProp extends BasedataProp {
    private String longNumberDLM = ".";

    public ParentBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The separator between the levels of a long number ("." by default: "01.02"). */
    public String getLongNumberDLM() {
        return longNumberDLM;
    }
}
