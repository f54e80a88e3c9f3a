// Stand-in for the platform's OrgRelationItem: one relation an org field keeps to another org field of the form (that field's key and the relation type).
package kd.bos.entity.property.org;

import java.util.HashMap;
import java.util.Map;

public class OrgRelationItem {
    private String orgNumber;
    private String relationType;

    /** The relation as a map of its set values: "orgnumber" and "relationtype". */
    public Map<String, Object> toValidMap() {
        Map<String, Object> map = new HashMap<>();
        if (orgNumber != null && !orgNumber.isEmpty()) {
            map.put("orgnumber", orgNumber);
        }
        if (relationType != null && !relationType.isEmpty()) {
            map.put("relationtype", relationType);
        }
        return map;
    }
}
