// Stand-in for the platform's LayoutControlInfo: how a bill's layout is chosen, read from the system property "bos.layout.control" ("billtype": the bill type picks the layout form; "schemeandbilltype": layout schemes first, then the bill type; unset: neither), plus the layout trace switch "bos.layout.outlog".
package kd.bos.entity;

public class LayoutControlInfo {
    public static final String MODE_PROPERTY = "bos.layout.control";
    public static final String MODE_BILLTYPE = "billtype";
    public static final String MODE_SCHEME_AND_BILLTYPE = "schemeandbilltype";

    /** True when the bill type alone picks the layout form. */
    public static boolean isBillTypeLayout() {
        return MODE_BILLTYPE.equalsIgnoreCase(System.getProperty(MODE_PROPERTY));
    }

    /** True when layout schemes take priority and the bill type decides otherwise. */
    public static boolean isPriorityByLayoutSchemeAndBillType() {
        return MODE_SCHEME_AND_BILLTYPE.equalsIgnoreCase(System.getProperty(MODE_PROPERTY));
    }

    /** True when layout choices are traced to the log. */
    public static boolean isOutLog() {
        return Boolean.getBoolean("bos.layout.outlog");
    }
}
