package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.IDataModel;

/**
 * What the property converters of one web API request share: the data model written to, the
 * converter of each property, the basedata records looked up so far (by entity name, then
 * primary key) with the primary key found for each basedata item, the main organization, whether
 * importability is checked, and the errors reported per source row.
 */
public class ApiPropConvertContext {

    private final IDataModel model;

    private final Map<String, ApiPropConverter> propConverters = new LinkedHashMap<>();

    private final Map<String, Map<Object, DynamicObject>> baseObjs = new HashMap<>();

    private final Map<BasedataItem, Object> basePKs = new HashMap<>();

    private final Map<Integer, List<String>> errorInfos = new LinkedHashMap<>();

    private Long mainOrgId;

    private boolean checkImportable;

    public ApiPropConvertContext(IDataModel model) {
        this.model = model;
    }

    public IDataModel getModel() {
        return model;
    }

    /**
     * Registers the converter for its property's name and hands it this context.
     */
    public void addPropConverter(ApiPropConverter converter) {
        propConverters.put(converter.getProp().getName(), converter);
        converter.setContext(this);
    }

    /**
     * The converter registered for the property name, or null.
     */
    public ApiPropConverter getPropConverter(String propName) {
        return propConverters.get(propName);
    }

    /**
     * Records looked up so far: entity name -> primary key -> record. Converters add to it.
     */
    public Map<String, Map<Object, DynamicObject>> getBaseObjs() {
        return baseObjs;
    }

    /**
     * Primary key found for each basedata item looked up so far. Converters add to it.
     */
    public Map<BasedataItem, Object> getBasePKs() {
        return basePKs;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    public boolean isCheckImportable() {
        return checkImportable;
    }

    public void setCheckImportable(boolean checkImportable) {
        this.checkImportable = checkImportable;
    }

    /**
     * Adds an error message to the source row's list.
     */
    public void addErrorInfo(int excelRowIndex, String message) {
        errorInfos.computeIfAbsent(excelRowIndex, k -> new ArrayList<>()).add(message);
    }

    /**
     * The errors reported so far, by source row, in the order they were added.
     */
    public Map<Integer, List<String>> getErrorInfos() {
        return errorInfos;
    }
}
