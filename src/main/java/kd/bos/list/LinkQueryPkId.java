/*
 * Holds one selected-row key for a list hyperlink: either a single primary key in pkId, or an
 * inclusive range between startLongPkId and endLongPkId. Each value has a flag that records
 * whether it should be returned as a long. The setters raise the flag when given a Long or
 * Integer. The getters then use the flag to widen a stored Integer to Long when the value is read,
 * and they store the widened value back. The one-key constructor leaves its flag false; the range
 * constructor raises the flags of Long or Integer ends.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表超链接
 *
 */
@SdkPublic
public class LinkQueryPkId implements Serializable {

    private static final long serialVersionUID = 6931484363737627650L;

    /* 当key是primarykey时，值的类型是否为long
     */
    boolean isPkLongType;
    /*
     * 当key是range start时，值的类型是否为long
     */
    boolean isStartPkLongType;

    /*
     * 当key是range end时，值的类型是否为long
     */
    boolean isEndPkLongType;

    private Object pkId;
    private Object startLongPkId;
    private Object endLongPkId;

    /**
     * pkId是不是long类型
     */
    @SimplePropertyAttribute(name = "PkLongType")
    public boolean isPkLongType() {
        return isPkLongType;
    }

    public void setPkLongType(boolean isPkLongType) {
        this.isPkLongType = isPkLongType;
    }

    /**
     * startLongPkId 是不是long类型
     */
    @SimplePropertyAttribute(name = "StartPkLongType")
    public boolean isStartPkLongType() {
        return isStartPkLongType;
    }

    public void setStartPkLongType(boolean isStartPkLongType) {
        this.isStartPkLongType = isStartPkLongType;
    }

    /**
     * endLongPkId 是不是long类型
     */
    @SimplePropertyAttribute(name = "EndPkLongType")
    public boolean isEndPkLongType() {
        return isEndPkLongType;
    }

    public void setEndPkLongType(boolean isEndPkLongType) {
        this.isEndPkLongType = isEndPkLongType;
    }

    @SimplePropertyAttribute
    public Object getPkId() {
        // When the flag is set and an Integer is stored, the getter converts it to Long and keeps
        // the result, so Integer 5 is read and kept as 5L. While the flag is true, pkId must be
        // non-null. Range entries leave this flag false, so their null pkId is returned unchanged.
        if (this.isPkLongType && this.pkId.getClass() == Integer.class)
            this.pkId = ((Integer) this.pkId).longValue();
        return this.pkId;
    }

    public void setPkId(Object pkId) {
        // A null argument throws here because getClass is called on it. Any other non-numeric
        // type, such as String, leaves the flag as it was, so a flag raised by an earlier numeric
        // value stays true.
        if (pkId.getClass() == Long.class || pkId.getClass() == Integer.class)
            this.isPkLongType = true;
        this.pkId = pkId;
    }

    @SimplePropertyAttribute
    public Object getStartLongPkId() {
        if (this.isStartPkLongType && this.startLongPkId.getClass() == Integer.class)
            this.startLongPkId = ((Integer) this.startLongPkId).longValue();
        return this.startLongPkId;
    }

    public void setStartLongPkId(Object startLongPkId) {
        // Same rule as setPkId: a null argument throws, and only a Long or Integer raises the
        // start flag.
        if (startLongPkId.getClass() == Long.class || startLongPkId.getClass() == Integer.class)
            this.isStartPkLongType = true;
        this.startLongPkId = startLongPkId;
    }

    @SimplePropertyAttribute
    public Object getEndLongPkId() {
        if (this.isEndPkLongType && this.endLongPkId.getClass() == Integer.class)
            this.endLongPkId = ((Integer) this.endLongPkId).longValue();
        return this.endLongPkId;
    }

    public void setEndLongPkId(Object endLongPkId) {
        // Same rule for the end value: a null argument throws, and only a Long or Integer raises
        // the end flag.
        if (endLongPkId.getClass() == Long.class || endLongPkId.getClass() == Integer.class)
            this.isEndPkLongType = true;
        this.endLongPkId = endLongPkId;
    }

    public LinkQueryPkId() {
    }

    /**
     * The flags stay false here; only the setters raise them.
     */
    public LinkQueryPkId(Object pkId) {
        this.pkId = pkId;
    }

    /**
     * A Long or Integer end raises its range flag, as the setters do; toQFilter turns an entry into
     * a range only when both flags are true.
     */
    public LinkQueryPkId(Object startLongPkId, Object endLongPkId) {
        this.startLongPkId = startLongPkId;
        this.endLongPkId = endLongPkId;
        this.isStartPkLongType = startLongPkId instanceof Long || startLongPkId instanceof Integer;
        this.isEndPkLongType = endLongPkId instanceof Long || endLongPkId instanceof Integer;
    }
}
