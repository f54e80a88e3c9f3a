package kd.bos.form.flex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Partial flex metadata an entry grid collects from the flex basedata services after binding
 * (by flex field key); the grid sends it to the client with setPartialFlexMeta when not empty.
 */
public class PartialFlexMeta {

    private final Map<String, Object> flexMeta = new LinkedHashMap<>();

    /**
     * The live map: services put the metadata of a flex field under its key.
     */
    public Map<String, Object> getFlexMeta() {
        return flexMeta;
    }
}
