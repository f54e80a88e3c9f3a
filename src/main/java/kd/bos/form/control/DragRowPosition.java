/*
 * Lists where a dragged row lands relative to the target row, each with the lowercase string
 * exposed by getValue.
 */
package kd.bos.form.control;

/**
 * 行拖拽的位置
 */
public enum DragRowPosition {

    /**
     * 拖放到目标行下面
     */
    BOTTOM("bottom"),

    /**
     * 拖放到目标行上面
     */
    TOP("top"),

    /**
     * 拖放到目标行里面
     */
    INTO("into");

    private String value;

    DragRowPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
