// Stand-in for the platform's FlexType: a flex type with its dimensions and the class name of the service that supplies its basedata.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

public class FlexType {
    private int id;
    private String name;
    private String basedataService;
    private final List<FlexProperty> flexProperties = new ArrayList<>();

    public FlexType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The class name of the flex basedata service, or null for the default one. */
    public String getBasedataService() {
        return basedataService;
    }

    /** The dimensions in display order (filled by the caller). */
    public List<FlexProperty> getFlexProperties() {
        return flexProperties;
    }
}
