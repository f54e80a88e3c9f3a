// Stand-in for the platform's AddressCommitResult: the answer to committing an address (whether it was accepted, and the id it is stored under).
package kd.bos.inte.api.address;

import java.io.Serializable;

public class AddressCommitResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final Long id;

    public AddressCommitResult(boolean success, Long id) {
        this.success = success;
        this.id = id;
    }

    public boolean getSuccess() {
        return success;
    }

    /** The stored address's id; null when the address was refused. */
    public Long getId() {
        return id;
    }
}
