// Stand-in for the platform's BillStatusProp: a bill's status field (a drop-down of statuses such as A saved, B submitted, C audited).
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
    public BillStatusProp(String name) {
        super(name);
    }
}
