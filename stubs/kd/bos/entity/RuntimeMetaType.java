// Stand-in for the platform's RuntimeMetaType: the kinds of runtime metadata a form is stored under, each with a numeric value.
package kd.bos.entity;

public enum RuntimeMetaType {
    Form(1),
    Control(2),
    Rule(3),
    Config(4),
    List(5),
    MobList(6),
    EntityNumber(7),
    DecimalFields(8),
    DateTimeFields(9),
    ResourceTermLangValue(10),
    DynPlugin(11);

    private final int value;

    RuntimeMetaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
