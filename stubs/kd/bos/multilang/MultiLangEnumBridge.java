// Stand-in for the platform's MultiLangEnumBridge: keeps an enum constant's text with its resource id and loads it through ResManager.
package kd.bos.multilang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String description;
    private final String resourceID;
    private final String system;

    public MultiLangEnumBridge(String description, String resourceID, String system) {
        this.description = description;
        this.resourceID = resourceID;
        this.system = system;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, system);
    }
}
