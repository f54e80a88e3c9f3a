/*
 * Names the side of an anchor item where insertComboItems places new items, carrying the string
 * sent to the client.
 */
package kd.bos.form.field;

public enum ComboInsertDirection {
    AFTER("after"),
    BEFORE("before");

    private final String direction;

    ComboInsertDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }
}
