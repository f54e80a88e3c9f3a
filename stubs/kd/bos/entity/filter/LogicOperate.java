// Stand-in for the platform's LogicOperate: how a filter row joins the next one (AND is 0, OR is 1).
package kd.bos.entity.filter;

public enum LogicOperate {
    AND(0), OR(1);

    private final int value;

    LogicOperate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** OR for "1" or "or" (any case); AND for anything else, including null and blank. */
    public static LogicOperate fromText(String logic) {
        if (logic != null && (String.valueOf(OR.value).equals(logic.trim()) || "or".equalsIgnoreCase(logic.trim()))) {
            return OR;
        }
        return AND;
    }
}
