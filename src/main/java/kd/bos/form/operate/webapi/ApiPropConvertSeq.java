package kd.bos.form.operate.webapi;

/**
 * Order in which the web API property converters of a request run: lower values first, so that
 * basedata fields are resolved before the flex fields that depend on them.
 */
public enum ApiPropConvertSeq {

    Default(0),
    BasedataProp(10),
    FlexProp(20);

    private final int value;

    ApiPropConvertSeq(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
