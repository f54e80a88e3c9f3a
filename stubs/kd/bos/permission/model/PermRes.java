// Stand-in for the platform's PermRes: the answer of a permission call (success flag, data, message).
package kd.bos.permission.model;

import java.io.Serializable;

public class PermRes<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final T data;
    private final String msg;

    public PermRes(boolean success, T data, String msg) {
        this.success = success;
        this.data = data;
        this.msg = msg;
    }

    public static <T> PermRes<T> ok(T data) {
        return new PermRes<>(true, data, null);
    }

    public T getData() {
        return data;
    }
}
