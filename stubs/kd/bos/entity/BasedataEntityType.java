// Stand-in for the platform's BasedataEntityType: the main type of a basedata, with the keys of its number, name, master-id, flex, forbid-status fields, its template path and its controller plugins.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class BasedataEntityType extends BillEntityType {
    private String numberProperty;
    private String nameProperty;
    private String searchNumberKey;
    private String masteridPropName;
    private int masteridType;
    private String flexProperty;
    private String forbidStatus;
    private String inheritPath;
    private final List<Plugin> basedataControllersProp = new ArrayList<>();

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

    /** The key searched when a user types a number; the number field unless set otherwise. */
    public String getSearchNumberKey() {
        return searchNumberKey == null ? numberProperty : searchNumberKey;
    }

    public void setSearchNumberKey(String searchNumberKey) {
        this.searchNumberKey = searchNumberKey;
    }

    /** The key of the field pointing at the master record, or null. */
    public String getMasteridPropName() {
        return masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }

    /** How the master id is kept: 0 none, 1 the record is its own master, 2 a separate master record. */
    public int getMasteridType() {
        return masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    /** The key of the basedata's flex field, or null. */
    public String getFlexProperty() {
        return flexProperty;
    }

    public void setFlexProperty(String flexProperty) {
        this.flexProperty = flexProperty;
    }

    /** The key of the enable/forbid status field, or null. */
    public String getForbidStatus() {
        return forbidStatus;
    }

    public void setForbidStatus(String forbidStatus) {
        this.forbidStatus = forbidStatus;
    }

    /** The ids of the templates this entity inherits from, joined by commas, or null. */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    /** The controller plugins that add filters when the basedata is picked (filled by the caller). */
    public List<Plugin> getBasedataControllersProp() {
        return basedataControllersProp;
    }
}
