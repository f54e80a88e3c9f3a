/*
 * Sets row data into an entry grid when some columns belong to flex fields, whose column keys have
 * the form "$$" + flex field key + "__" + item name. The constructor groups these columns by flex
 * field and marks the first and last column of each group. When the caller reaches a group's first
 * column, initFlexInfo reads each row's basedata value, resolves the flex entity type that value
 * uses and records which rows share it. For each column, getFlexValueMap keeps the values that
 * pass the before-post-back plugin event. At the group's last column, saveFlexDataAndSetValue
 * merges those values with the stored ones, saves them in one batch and writes the result into
 * each row's flex field. All of this state lives in maps on the instance, so the calls must come
 * in first-column, per-column, last-column order.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.RefEntityTypeCache;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.flex.FlexService;
import kd.bos.form.control.EntryGridSetRowData.RowDataObject;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 分录设置行数据，弹性域有特殊处理的服务类
 *
 */
public class EntryGridSetRowFelxDataService {
	private final static Log log = LogFactory.getLog(EntryGridSetRowFelxDataService.class);
	
	/**
	 * The grid supplies the flex controls and the plugin proxy; the model is taken from it once in
	 * the constructor and used for every read and write.
	 */
	private final EntryGrid entryGrid;
	private final IDataModel model;
	// 弹性域属性Key对应的属性
    private Map<String, IDataEntityProperty> flexPropMap = new LinkedHashMap<>(16);
      // 第一弹性域Key集合
  	private Set<String> firstFlexPropKeySet = new HashSet<>(16);
  	// 最末弹性域Key集合
  	private Set<String> lastFlexPropKeySet = new HashSet<>(16);
  	// 基础资料值对应的行号集合 Map(弹性域Key,Map(基础资料值,List(行号)))
  	private Map<String, Map<Object, List<Integer>>> baseDataValPkRowListMap = new LinkedHashMap<>(16);
  	// 弹性域类型 Map(弹性域Key,Map(行号,弹性域类型))
  	private Map<String, Map<Integer, FlexEntityType>> flexEntityTypeByRowMap = new HashMap<>(16);
  	// 存放弹性域类型属性名称 Map(弹性域Key,Map(行号,Map(显示名称,属性名)))
  	private Map<String, Map<Integer, Map<String, String>>> flexPropNameAndKeyByRowMap = new HashMap<>(16);
  	// 保存多级弹性域值 Map(弹性域Key,Map(行号,Map(弹性域简短名称,弹性域值)))
  	private Map<String, Map<Integer, Map<String, Object>>> flexValueMap = new HashMap<>(16);
  	// 弹性域和其属性的Map Map(弹性域Key,List(弹性域属性))
  	private Map<String, List<String>> flexMap = new LinkedHashMap<>(16);
  	// 弹性域属性对应的基础资料属性 Map(弹性域属性Key,基础资料属性名)
  	private Map<String, String> basePropertyKeyMap = new HashMap<>(16);
	
	/**
	 * Only grouping and first/last marking happen here; no row data is read from the model until
	 * initFlexInfo is called for a group's first column.
	 */
	public EntryGridSetRowFelxDataService(EntryGrid entryGrid,  Map<String, List<RowDataObject>> columnMap) {
		this.entryGrid = entryGrid;
		this.model = this.entryGrid.getModel();
		
		// getFlexMap must run first because the first and last key sets are built from the lists
		// it fills; swapping these calls would leave both sets empty, and then initFlexInfo and
		// saveFlexDataAndSetValue would do nothing.
		getFlexMap(columnMap);
		getFirstAndLastFlexPropKeySet();
	}
	
	/**
	 * 初始化弹性域信息
	 * @param columnMap
	 * @param propname
	 */
	public void initFlexInfo(Map<String, List<RowDataObject>> columnMap, String propname) {
		// Only a group's first column starts the setup, so each flex field is resolved once per
		// group and not once per column; for any other column this call does nothing.
		if (isFirsetFlexPropKey(propname)) {
			// 去除$$前缀
	        String[] keys = propname.substring(2).split("__");
	        String flexKey = keys[0];       
	    	// The list is not null here, since every first-column key was taken from a list in
	    	// flexMap.
	    	List<String> flexpropKeyList = flexMap.get(flexKey);
			Map<String, List<RowDataObject>> flexpropColumnMap = new LinkedHashMap<>(flexpropKeyList.size());
			for (String flexPropKey : flexpropKeyList) {
				// Only this flex field's columns, in group order, reach getFlexPropMap.
				flexpropColumnMap.put(flexPropKey, columnMap.get(flexPropKey));
			}

	        getFlexPropMap(flexpropColumnMap);		
		} 
	}
	
	/**
	 * 保存弹性域属性数据
	 * @param columnMap
	 * @return
	 */
	private Map<String, List<String>> getFlexMap(Map<String, List<RowDataObject>> columnMap){
		// Columns are visited in columnMap's iteration order, and that order decides which column
		// is first and which is last in each group. Keys without the prefix, or whose flex key is
		// not a FlexProp on the entry's data entity type, are skipped.
		for (Entry<String, List<RowDataObject>> column : columnMap.entrySet()) {
			 String propKey = column.getKey();
			if (StringUtils.isNotEmpty(propKey) && propKey.startsWith("$$")) {
		        // 去除$$前缀
				String[] keys = propKey.substring(2).split("__");
		        String flexKey = keys[0];
				
		        IDataEntityProperty flexProp = model.getDataEntityType().findProperty(flexKey);
		        if (flexProp instanceof FlexProp) {
					List<String> flexProps = flexMap.get(flexKey);
					if (flexProps == null) {
						flexProps = new ArrayList<>(10);
						flexMap.put(flexKey, flexProps);
					}
					flexProps.add(propKey);
					// 存储弹性域的基础资料Key
					IDataEntityProperty baseProp = model.getDataEntityType().findProperty(((FlexProp) flexProp).getBasePropertyKey());
					if (baseProp instanceof BasedataProp) {
						basePropertyKeyMap.put(propKey, baseProp.getName());
					}
				}
		        
			}
		}
	
		return flexMap;
	}
	
	/**
	 * Returns the name of the basedata property that drives the flex field of the given column
	 * key, or null for a column that getFlexMap did not record.
	 */
	protected String getBasePropertyKey(String propName) {
		return basePropertyKeyMap.get(propName);
	}
	
	/**
	 * Regroups the given columns by flex field key and registers each column key in flexPropMap
	 * with a null property. initFlexPropMapAndFlexEntityTypeByRowMap later replaces that null with
	 * the matching property of a resolved flex type, so a key left null means no resolved type
	 * defines it.
	 */
	private void getFlexPropMap(Map<String, List<RowDataObject>> columnMap) {
		Map<String, Map<String, List<RowDataObject>>> flexPropKeyMap = new LinkedHashMap<>(columnMap.size());
		for (Entry<String, List<RowDataObject>> column : columnMap.entrySet()) {
			String flexPropKey = column.getKey();
			List<RowDataObject> rkValues = column.getValue();
            if (StringUtils.isNotEmpty(flexPropKey) && flexPropKey.startsWith("$$")) {
            	// 去除$$前缀
            	String[] keys = flexPropKey.substring(2).split("__");
				String flexKey = keys[0];
            	IDataEntityProperty prop = model.getDataEntityType().findProperty(flexKey);
				if (prop instanceof FlexProp) {
					Map<String, List<RowDataObject>> flexPropRkValues = flexPropKeyMap.get(flexKey);
					if (flexPropRkValues == null) {
						flexPropRkValues = new LinkedHashMap<>(16);
						flexPropKeyMap.put(flexKey, flexPropRkValues);
					}
					flexPropRkValues.put(flexPropKey, rkValues);
					flexPropMap.put(flexPropKey, null);
        		}
            }
		}
		
		initFlexPropMapAndFlexEntityTypeByRowMap(flexPropMap, flexPropKeyMap);
	}
	
	/**
	 * For each flex field, finds the rows that hold a basedata value and asks FlexService which
	 * flex properties each distinct record uses. For every row it stores the resulting
	 * FlexEntityType and a map from localized display name to property name. A flex field is
	 * skipped, and leaves no row entries, when it has no control, its base property is not
	 * basedata, no row in range has a basedata value, or FlexService returns no properties.
	 */
	private void initFlexPropMapAndFlexEntityTypeByRowMap(Map<String, IDataEntityProperty> flexPropMap, Map<String, Map<String, List<RowDataObject>>> flexPropKeyMap){
		for (Entry<String, Map<String, List<RowDataObject>>> obj : flexPropKeyMap.entrySet()) {
			String flexKey = obj.getKey();
			Map<String, List<RowDataObject>> flexPropRkValues = obj.getValue();
			// The control registered under the flex key is cast to FlexEdit, so a control of
			// another type under that key throws ClassCastException.
			FlexEdit flexEdit = (FlexEdit) entryGrid.getView().getControl(flexKey);
			if (flexEdit == null) {
				continue;
			}
			FlexProp flexProp = (FlexProp) flexEdit.getProperty();
			IDataEntityProperty baseProp = model.getDataEntityType().findProperty(flexProp.getBasePropertyKey());
			if (baseProp instanceof BasedataProp) {
				String entityNumber = ((BasedataProp) baseProp).getBaseEntityId();
				String flexPropertyKey = ((BasedataProp) baseProp).getFlexPropertyKey();
				String masterIdPropName = null;
				if (((BasedataProp) baseProp).getComplexType() instanceof BasedataEntityType) {
					BasedataEntityType bdType = (BasedataEntityType) ((BasedataProp) baseProp).getComplexType();
					// masterid类型为2时，弹性域信息取自主资料
					if (bdType.getMasteridType() == 2) {
						// In this case entityNumber, flexPropertyKey and the master id property
						// name all switch to the master type, so rows are keyed by the master
						// record's primary key rather than the record's own.
						MasterBasedataProp masterProp = (MasterBasedataProp) bdType.getProperty(bdType.getMasteridPropName());
						if (masterProp != null) {
							// 获取主资料类型
							BasedataEntityType masterBDType = (BasedataEntityType) masterProp.getComplexType();
							if (masterBDType != null) {
								masterIdPropName = masterBDType.getMasteridPropName();
								entityNumber = masterBDType.getName();
								flexPropertyKey = masterBDType.getFlexProperty();
								// A master type without a flex property stops the whole call with
								// a KDException, so flex fields later in flexPropKeyMap are not
								// processed either.
								if (StringUtils.isBlank(flexPropertyKey)) {
									throw new KDException(BosErrorCode.findPropertyFailed,
											new Object[] { String.format(ResManager.loadKDString("基础资料“%1$s（%2$s）”未定义弹性域属性。",
													"BasedataProp_0", "bos-entity-metadata", new Object[0]),
													bdType.getDisplayName(), bdType.getName()) });
								}
							}
						}
					}
				}

				// Besides returning row to key, this appends each row to baseDataValPkRowListMap
				// under its key; getFlexValueMap and getRkValuesRowListMap later group rows by
				// that map.
				Map<Integer, Object> rowBaseDataValPkMap = getRowBaseDataValPkMap(flexPropRkValues, baseProp, flexKey, masterIdPropName);
				if (rowBaseDataValPkMap == null || rowBaseDataValPkMap.size() == 0) {
					continue;
				}
				
				// Rows on the same record repeat its id in this array; rows 0 and 2 both on record
				// 100 put 100 in twice.
				Object[] baseIds =  rowBaseDataValPkMap.values().toArray(new Object[0]);
				// 存放每个基础资料的弹性域实体类型
				Map<Object, FlexEntityType> flexEntityTypeMap = new HashMap<>(16);
				// Map(基础资料Id,List(弹性域Id))
				Map<Object,List<Long>> flexPropertyIdList = FlexService.getBaseUseFlexProperties(entityNumber, flexPropertyKey, baseIds);
				if (flexPropertyIdList == null || flexPropertyIdList.size() == 0) {
					continue;
				}
				
				// Each distinct basedata id gets its own FlexEntityType built from the flex
				// property ids it uses, so rows in one grid can have different item sets.
				for (Map.Entry<Object, List<Long>> entry : flexPropertyIdList.entrySet()) {
					//获取行信息的弹性域类型
					FlexEntityType flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(
							model.getDataEntityType().getName(), flexKey, flexProp.getFlexTypeId(), entry.getValue());
					flexEntityTypeMap.put(entry.getKey(), flexEntityType);
					// Each registered column key found in this type gets its property; when
					// several types define the same key, the last type visited wins.
					for (Entry<String, IDataEntityProperty> flexprop : flexPropMap.entrySet()) {
						// 是否存在 简短名称$$名称
						DynamicProperty property = flexEntityType.getProperty(flexprop.getKey());
						if (property != null) {flexPropMap.put(flexprop.getKey(), property);}
					}
				}
				
				Map<Integer, FlexEntityType> rowFlexEntityTypeMap = flexEntityTypeByRowMap.get(flexKey);
				if (rowFlexEntityTypeMap == null) {
					rowFlexEntityTypeMap = new HashMap<>(16);
					flexEntityTypeByRowMap.put(flexKey, rowFlexEntityTypeMap);
				}
				Map<Integer, Map<String, String>> rowFlexPropNameAndKeyMap = flexPropNameAndKeyByRowMap.get(flexKey);
				if (rowFlexPropNameAndKeyMap == null) {
					rowFlexPropNameAndKeyMap = new HashMap<>(16);
					flexPropNameAndKeyByRowMap.put(flexKey, rowFlexPropNameAndKeyMap);
				}
				// A row takes the type of its basedata id; for example, rows 0 and 2 on record 100
				// both get record 100's type.
				for (Map.Entry<Integer, Object> rowBaseDataValPk : rowBaseDataValPkMap.entrySet()) {
					FlexEntityType flexEntityType = flexEntityTypeMap.get(rowBaseDataValPk.getValue());
					rowFlexEntityTypeMap.put(rowBaseDataValPk.getKey(), flexEntityType);
					// 增加DisplayName属性
					final DataEntityPropertyCollection properties = flexEntityType.getProperties();
					if (properties != null) {
						Map<String, String> map = new HashMap<>(16);
						for  (IDataEntityProperty property:properties) {
							if (property.getDisplayName() != null 
									&& property.getDisplayName().getLocaleValue() != null 
									&& property.getName() != null) {
								// Keys are display names in the current locale, so
								// getFlexSplitDataMap can match item names as they appear in
								// pasted text; if two properties share a display name, only the
								// later one is kept.
								map.put(property.getDisplayName().getLocaleValue(), property.getName());
							}
						}
						
						rowFlexPropNameAndKeyMap.put(rowBaseDataValPk.getKey(), map);
					}
					
				}
			}
		}
	}
	
	/**
	 * Reads the base property for every row from the lowest to the highest row index found in any
	 * of the group's columns, not only rows that carry data; data on rows 3 and 7 reads rows 3
	 * through 7. The result maps row to primary key in ascending row order and skips rows whose
	 * value is not a DynamicObject.
	 */
	private Map<Integer, Object> getRowBaseDataValPkMap(Map<String, List<RowDataObject>> flexPropRkValues, IDataEntityProperty baseProp, String flexKey, String masterIdPropName) {
		Map<Integer, Object> rowBaseDataValPkMap = new LinkedHashMap<>(16);
		Tuple<Integer, Integer> minAndMaxRow = getFlexPropDataMinAndMaxRow(flexPropRkValues);
		// The per-flex-field row lists are created once and appended to on later calls; they are
		// never cleared.
		Map<Object, List<Integer>> baseDataValPkRowMap = baseDataValPkRowListMap.get(flexKey);
		if (baseDataValPkRowMap == null) {
			baseDataValPkRowMap = new HashMap<>(16);
			baseDataValPkRowListMap.put(flexKey, baseDataValPkRowMap);
		}
		for (int row = minAndMaxRow.item1; row <= minAndMaxRow.item2; row++) {
			Object baseVal = model.getValue(baseProp.getName(), row);
			if (baseVal instanceof DynamicObject) {
				Object baseValPk = null;
				// With a master id property name, the key is the master record's primary key, so
				// records that share one master fall into the same group.
				if (StringUtils.isNotEmpty(masterIdPropName)) {
					// 取主资料的主键
					Object masterObj = ((DynamicObject) baseVal).get(masterIdPropName);
					if (masterObj instanceof DynamicObject) {
						baseValPk = ((DynamicObject)masterObj).getPkValue();
					}
				} else {
					baseValPk = ((DynamicObject) baseVal).getPkValue();
				}
				
				if (baseValPk == null) {
					// A row without a key is only logged at debug level and is left out of both
					// maps, so no flex type is resolved for it.
					log.debug("baseValPk is null. row:{},basePropName:{}", row, baseProp.getName());
					continue;
				}
				rowBaseDataValPkMap.put(row, baseValPk);
				
				List<Integer> rowSet = baseDataValPkRowMap.get(baseValPk);
				if (rowSet == null) {
					rowSet = new ArrayList<>(16);
					baseDataValPkRowMap.put(baseValPk, rowSet);
				}	
				rowSet.add(row);
			}
		}
		
		return rowBaseDataValPkMap;
	}
	
	/**
	 * 获取分录弹性域某一列的最小和最大值
	 * @param flexPropRkValues
	 * @return
	 */
	private Tuple<Integer, Integer> getFlexPropDataMinAndMaxRow(Map<String, List<RowDataObject>> flexPropRkValues) {
		// These starting values make an empty input return (MAX_VALUE, MIN_VALUE), so the caller's
		// row loop runs zero times.
		int minrow = Integer.MAX_VALUE;
		int maxrow = Integer.MIN_VALUE;
		for (Entry<String, List<RowDataObject>> flexPropData : flexPropRkValues.entrySet()) {
			List<RowDataObject> rowDataObjects = flexPropData.getValue();
			for (RowDataObject rowDataObject : rowDataObjects) {
				Integer rowIndex = rowDataObject.getRowIndex();
				minrow = Math.min(minrow, rowIndex);
				maxrow = Math.max(maxrow, rowIndex);
			}
        }
		
		return new Tuple<>(minrow, maxrow);
	}
	
	private void getFirstAndLastFlexPropKeySet() {
		// A group with a single column is both first and last, so its setup and its save happen on
		// the same column.
		if (flexMap != null && flexMap.size() > 0) {
			for (Entry<String, List<String>> entry : flexMap.entrySet()) {
				List<String> list = entry.getValue();
				if (list != null && list.size() > 0) {
					lastFlexPropKeySet.add(list.get(list.size() -1));
					firstFlexPropKeySet.add(list.get(0));
				}
			}
		}
	}
	
	/**
	 * Returns the resolved flex property for a column, or null when the column is not a flex
	 * column or no resolved flex type defines it.
	 */
	protected IDataEntityProperty getFlexProperty(String columnName) {
		IDataEntityProperty prop = null;
		if (flexPropMap != null && flexPropMap.size() > 0) {
			prop = flexPropMap.get(columnName);
		}
		return prop;
	}
	
	/**
	 * For one flex column, walks the rows grouped by basedata record and fires the
	 * before-post-back event for each row that has a value. Accepted values go into flexValueMap,
	 * keyed by row and item name, for saveFlexDataAndSetValue. isSimpleValue chooses between the
	 * raw value from tupleList and the row's entry in tupleMap. Nothing is recorded when no rows
	 * were grouped for this flex field, for example when initFlexInfo never ran for it.
	 */
	protected void getFlexValueMap(IDataEntityProperty prop, boolean isSimpleValue, List<Tuple<Integer, Object>> tupleList, Map<Integer, Object> tupleMap) {
		String propName = prop.getName();
		// 只处理弹性域
        if (StringUtils.isNotEmpty(propName) && propName.startsWith("$$")) {
        	// 去除$$前缀
        	String[] keys =propName.substring(2).split("__");
        	String flexKey = keys[0];
        	String flexField = keys[1];
        	
        	Map<Object, List<Integer>> baseDataValPkRowMap = baseDataValPkRowListMap.get(flexKey);
        	if (baseDataValPkRowMap == null || baseDataValPkRowMap.isEmpty()) {
        		return;
        	}
        	
        	Map<Integer, Map<String, Object>> valueMap = flexValueMap.get(flexKey);
        	if (valueMap == null) {
        		valueMap = new HashMap<>(tupleList.size());
        		flexValueMap.put(flexKey, valueMap);
        	}
        	
        	// Indexing by row index lets each grouped row find its value directly; a later tuple
        	// for the same row replaces an earlier one.
        	Map<Integer, Tuple<Integer, Object>> tupleListMap = new HashMap<>(tupleList.size());
        	for (Tuple<Integer, Object> tuple : tupleList) {
        		tupleListMap.put(tuple.item1, tuple);
        	}
        	
        	// The current row is saved here and restored after the loop, because the loop moves it
        	// to the first row of each basedata group while the events fire.
        	int currentIndex = model.getEntryCurrentRowIndex(entryGrid.getEntryKey());
        	
        	for (Map.Entry<Object, List<Integer>> baseDataValPkRow : baseDataValPkRowMap.entrySet()) {
        		List<Integer> rowList = baseDataValPkRow.getValue();
        		if (rowList == null || rowList.isEmpty()) {
        			continue;
        		}
        		
        		// While a group's events fire, the entry's current row is the group's first row,
        		// not necessarily the row being posted.
        		entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), rowList.get(0));
        		for (Integer row : rowList) {
        			Tuple<Integer, Object> tuple = tupleListMap.get(row);
        			if (tuple == null) {
        				continue;
        			}
	        		
            		Integer rowIndex =  tuple.item1;
	        		Object value = tuple.item2;
	        		
	        		// A plugin that cancels the event keeps that row's value out of the save;
	        		// other rows are not affected.
	        		BeforeFieldPostBackEvent e = triggerBeforeFieldPost(prop, model, value,  rowIndex);
	        		if (!e.isCancel()) {
	            		Map<String, Object> map = valueMap.get(rowIndex);
	            		if (map == null) {
	            			map = new LinkedHashMap<>(10);
	            			valueMap.put(rowIndex, map);
	            		}
	            		if (isSimpleValue) {
	            			// Values build up per row across the group's columns, so after the
	            			// last column a row's map holds one entry per item, for example
	            			// {code=A, color=Red}.
	            			map.put(flexField, value);
	            		} else {
	            			map.put(flexField, tupleMap.get(rowIndex));
	            		}
	            	}
	        	}
        	}
        	
        	model.setEntryCurrentRowIndex(entryGrid.getEntryKey(), currentIndex);
		}
	}
	
	/**
	 * 判断是否是最后一个弹性域属性KEY
	 * @param propname
	 * @return
	 */
	protected boolean isLastFlexPropKey(String propname) {
		// True only for the column that closes a flex group, the point where
		// saveFlexDataAndSetValue acts.
		if (lastFlexPropKeySet != null && lastFlexPropKeySet.contains(propname)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 判断是否是第一个弹性域属性Key
	 * @param propname
	 * @return
	 */
	protected boolean isFirsetFlexPropKey(String propname) {
		// True only for the column that opens a flex group, the point where initFlexInfo acts.
		if (firstFlexPropKeySet != null && firstFlexPropKeySet.contains(propname)) {
	        return true;
	    }
	    return false;
	}
	
	protected void saveFlexDataAndSetValue(String propname) {
        // Runs only at a group's last column, after getFlexValueMap has gathered every column of
        // the group; any earlier column returns at once.
        if (!isLastFlexPropKey(propname)) {
            return;
        }
        
        // 去除$$前缀
        String[] keys = propname.substring(2).split("__");
        String flexKey = keys[0];
        
        Map<Integer, Map<String, Object>> valueMap = flexValueMap.get(flexKey);
        if(valueMap == null || valueMap.isEmpty()) {
		    return;
		}
        
        // 获取弹性域类型
        Map<Integer, FlexEntityType> rowFlexEntityTypeMap = flexEntityTypeByRowMap.get(flexKey);
        if(rowFlexEntityTypeMap == null || rowFlexEntityTypeMap.isEmpty()) {
		    return;
		}
        
        // The FlexEdit under the flex key supplies the flex type id for the batch save and the
        // FlexProp whose data type holds each row's value.
        Control control = entryGrid.getView().getControl(flexKey);
        if (!(control instanceof FlexEdit)) {
            return;
        }
        
        List<FlexEntireData> flexEntireDatas = new ArrayList<>(16);
        Map<Integer, FlexEntireData> flexEntireDataMap = new HashMap<>(16);
        
        for (Entry<Integer, Map<String, Object>> valueEntry : valueMap.entrySet()) {
        	//弹性域行号
        	int row = valueEntry.getKey();
        	//需要更新弹性域字段
        	Map<String, Object> updateValMap = valueEntry.getValue();
        	
        	// Rows that have collected values but no resolved flex type are left out of the save
        	// and keep their current flex value.
        	FlexEntityType flexEntityType = rowFlexEntityTypeMap.get(row);
        	if(flexEntityType != null) {
        		// Stored values are merged in first, so items that were not set keep their old
        		// values.
        		Map<String, Object> flexVal = getUpdateFlexVal(updateValMap, flexKey, row);
        		DynamicObject flexObject = getFlexObject(flexEntityType, flexVal, flexKey);
        		FlexEntireData fed = new FlexEntireData();
                fed.setFlexData(flexEntityType, flexObject);
                flexEntireDatas.add(fed);
                flexEntireDataMap.put(row, fed);
        	}
        }
        
        FlexEdit flexEdit = (FlexEdit)control;
        // All rows are saved in one call before any row value is set, and each FlexEntireData's id
        // is read only after this save.
        FlexService.batchSaveFlexData(flexEdit.getFlexTypeId(), flexEntireDatas);
        
        for (Entry<Integer, FlexEntireData> flexEntireData : flexEntireDataMap.entrySet()) {
        	int row = flexEntireData.getKey();
        	FlexEntireData fed =  flexEntireData.getValue();
        	DynamicObjectType dt = ((FlexProp)flexEdit.getProperty()).getFlexDataType();
            DynamicObject flexData = new DynamicObject(dt);
            long flexId = fed.getId();
            flexData.set("id", flexId);
            // A zero id writes "{}" as the value; any other id writes the concatenated flex data
            // along with that id.
            if (flexId != 0) {
                flexData.set("value", fed.concatFlexData());
            } 
            else {
                flexData.set("value", "{}");
            }
            model.setValue(flexKey, flexData, row);
        }
	}
	
	/**
     * 获取弹性域原始值,有原始值,新值覆盖原始值,无原始值,新值即为弹性域原始值,并返回
     * @param updateValMap 需要更新的弹性域值
     * @param flexKey 弹性域Key
     * @param row 行号
     * @return
     */
    private Map<String, Object> getUpdateFlexVal(Map<String, Object> updateValMap, String flexKey, int row){
    	// Starts from the JSON map stored in the flex field's value, then overlays the new values;
    	// stored {"code":"A","size":"M"} with new {size=L} gives {code=A, size=L}. A row with no
    	// stored object or an empty value string starts from an empty map.
    	Object oriVal = model.getValue(flexKey, row);
    	Map<String, Object> updateFlexVal = new HashMap<>(6);
    	
    	if(oriVal instanceof DynamicObject) {
            String flexValStr = ((DynamicObject)oriVal).getString("value");
            if(StringUtils.isNotEmpty(flexValStr)) {
            	updateFlexVal = (Map<String, Object>)SerializationUtils.fromJsonString(flexValStr, Map.class);
            }
        }
    	
    	if(updateValMap != null && !updateValMap.isEmpty()) {
    		updateFlexVal.putAll(updateValMap);
    	}

    	return updateFlexVal;
    }
    
    /**
     * 获取弹性域数据对象
     * @param flexEntityType 弹性域实体属性
     * @param flexVal 弹性域值
     * @param flexKey 弹性域Key
     * @return
     */
    private DynamicObject getFlexObject(FlexEntityType flexEntityType,Map<String, Object> flexVal, String flexKey) {
    	// Builds the flex data object item by item, turning each item name back into its full
    	// property name; "code" under flex key "fx" becomes "$$fx__code".
    	DynamicObject flexObject = new DynamicObject(flexEntityType);
    	for(Entry<String, Object> entry : flexVal.entrySet()) {
    		String itemPropName = "$$" + flexKey + "__" + entry.getKey();
    		Object itemVal = entry.getValue();
    		IDataEntityProperty flexItemProp = flexEntityType.findProperty(itemPropName);
    		
    		// Text items take the value as it is.
    		if(flexItemProp instanceof TextProp) {
	    		flexObject.set(flexItemProp, itemVal);
    		}
	    	else if(flexItemProp instanceof BasedataProp) {
	    		DynamicObject itemValObj;
	    		if(itemVal == null) {
	    			itemValObj = null;
	    		}
	    		else if (itemVal instanceof DynamicObject) {
	    			itemValObj = (DynamicObject)itemVal;
	    		}
	    		else {
	    			// Any other value is treated as a primary key and loaded through the cache; a
	    			// key that loads nothing leaves the item set to null.
	    			RefEntityType refEntityType = RefEntityTypeCache.getRefEntityType(((BasedataProp)flexItemProp).getBaseEntityId(), false);
	    			Map<Object, DynamicObject> ObjectMap=BusinessDataReader.loadFromCache(new Object[] { itemVal }, refEntityType);
	    			itemValObj = ObjectMap.get(itemVal);
	                
	    		}

	    		if(itemValObj instanceof DynamicObject) {
		    		// When the type has a long "_id" companion for the item, only the primary key
		    		// is stored there; otherwise the object itself is set.
		    		IDataEntityProperty flexItemIdProp = flexEntityType.findProperty(itemPropName + "_id");
		    		if(flexItemIdProp instanceof LongProp) {
		    			flexObject.set(flexItemIdProp, itemValObj.getPkValue());
		    		}
		    		else {
		    			flexObject.set(flexItemProp, itemValObj);
		    		}
	    		}
	    		else {
	    			flexObject.set(flexItemProp, itemValObj);
	    		}
	    	}
            else if (flexItemProp == null ) {
            	// Items that the flex type does not define are skipped and only logged at debug
            	// level.
            	if (log.isDebugEnabled()) {
            		log.debug("flexItemProp is null,itemPropName is {}", itemPropName);
            	} 
            }
            else {
            	// An item property that is neither text nor basedata stops the whole save with a
            	// RuntimeException.
            	throw new RuntimeException("not support flexItemProp:" + flexItemProp + "itemPropName:"+itemPropName);
	    	}
    	}
		return flexObject;
    }
    
    private BeforeFieldPostBackEvent triggerBeforeFieldPost(IDataEntityProperty prop, IDataModel model, Object value, int rowIndex) {
        // Builds the event and fires it through the view's plugin proxy, then returns it so the
        // caller can read whether a plugin cancelled it.
        FieldEdit edit = (FieldEdit)this.entryGrid.getView().getControl(prop.getName());

        // The parent row stays -1 unless the property belongs to a subentry, in which case the
        // current row of the subentry's parent entry is used.
        int parentRowIndex = -1;
        if (prop.getParent() instanceof SubEntryType) {
        	String key= prop.getParent().getParent().getName();
        	parentRowIndex=model.getEntryCurrentRowIndex(key);
        }
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(edit, value, rowIndex, parentRowIndex);
        e.setKey(prop.getName());
        FormViewPluginProxy formViewPluginProxy = this.entryGrid.getView().getService(FormViewPluginProxy.class);
        formViewPluginProxy.fireBeforeFieldPostBack(e);
        return e;
    }
    
    /**
     * 按照基础资料值来组装多级弹性域行列数据
     * @param propName 多级弹性域其中一个属性
     * @param rkValues 多级弹性域其中一个属性行列数据
     * @return
     */
    protected Map<Object, List<RowDataObject>> getRkValuesRowListMap(String propName, List<RowDataObject> rkValues) {
    	// Groups the column's row data by the basedata record recorded for each row; rows 0 and 2
    	// on record 100 and row 1 on record 200 give {100:[r0,r2], 200:[r1]}. A recorded row with
    	// no entry in rkValues is left out, so a group can be empty, and an empty map is returned
    	// when no rows were recorded for the flex field.
    	Map<Object, List<RowDataObject>> rkValuesRowListMap = new LinkedHashMap<>(16);
    	if (StringUtils.isNotEmpty(propName) && propName.startsWith("$$")) {
         	// 去除$$前缀
         	String[] keys = propName.substring(2).split("__");
         	String flexKey = keys[0];
         	Map<Object, List<Integer>> baseDataValPkRowMap = baseDataValPkRowListMap.get(flexKey);
         	if (baseDataValPkRowMap == null || baseDataValPkRowMap.isEmpty()) {
         		return rkValuesRowListMap;
         	}
         	
         	// A later entry for the same row index replaces an earlier one.
         	Map<Integer, RowDataObject> rkValueMap = new HashMap<>(rkValues.size());
         	for (RowDataObject rowDataObject : rkValues) {
         		rkValueMap.put(rowDataObject.getRowIndex(), rowDataObject);
         	}
         	
         	for (Map.Entry<Object, List<Integer>> baseDataValPkRow : baseDataValPkRowMap.entrySet()) {
         		Object baseDataValPk = baseDataValPkRow.getKey();
         		List<Integer> rowList = baseDataValPkRow.getValue();
         		List<RowDataObject> rkValuesByGroup = new ArrayList<>(rowList.size());
         		for (Integer row : rowList) {
         			RowDataObject rowDataObject = rkValueMap.get(row);
         			if (rowDataObject != null) {
         				rkValuesByGroup.add(rowDataObject);
         			}
         		}
         		
         		rkValuesRowListMap.put(baseDataValPk, rkValuesByGroup);
         	}
             
    	}
    	
    	return rkValuesRowListMap;
    }
    
    /**
     * 将多级弹性表达式拆成每个属性一列，然后再进行填充
     * @param columnMap 原始多级弹性域行列数据
     * @return
     */
    protected Map<String, List<RowDataObject>> getFlexSplitDataMap(Map<String, List<RowDataObject>> columnMap) {
    	// Turns one text column per flex field, written as "name:value;name:value", into one
    	// column per flex item keyed by property name. Every item of a row's flex type gets an
    	// entry, with "" for items the text does not name. For example, "Color:Red;Size:L" on a
    	// row whose type also has Weight gives Red, L and "" in the three item columns.
    	Map<String, List<RowDataObject>> flexSplitDataMap = new LinkedHashMap<>(10);
		for (Entry<String, List<RowDataObject>> column : columnMap.entrySet()) {
			
			Map<String, Map<String, List<RowDataObject>>> flexPropKeyMap = new LinkedHashMap<>(2);
			// The column key serves as the flex field key, and the whole column map is passed only
			// so the row range covers all columns; the empty property map means no column
			// properties are resolved here.
			flexPropKeyMap.put(column.getKey(), columnMap);
			initFlexPropMapAndFlexEntityTypeByRowMap(new LinkedHashMap<>(0), flexPropKeyMap);
			Map<Integer, Map<String, String>> flexPropNameAndKeyByRow = flexPropNameAndKeyByRowMap.get(column.getKey());
			if (flexPropNameAndKeyByRow == null) {
				// Columns for which no rows were resolved are left out of the result.
				continue;
			}
			for (RowDataObject rowDataObject : column.getValue()) {
				Integer rowIndex = rowDataObject.getRowIndex();
				Map<String, String> flexPropNameAndKeyMap = flexPropNameAndKeyByRow.get(rowIndex);
				if (flexPropNameAndKeyMap == null) {
					continue;
				}
				
				Set<String> alreadyKey = new HashSet<>(16);
				if (rowDataObject.getRowData() instanceof String) {
					String rowData = (String)rowDataObject.getRowData();
					String[] flexProps = rowData.split(";");
					for (int i = 0; i < flexProps.length; i++) {
						// A part without a colon is skipped; because the split is on every ":",
						// only the text between the first and second colon becomes the value.
						String[] data = flexProps[i].split(":");
						if (data == null || data.length < 2) {
							continue;
						}
						
						// Names are matched against localized display names, and an unknown name
						// is ignored.
						String flexPropKey = flexPropNameAndKeyMap.get(data[0]);
						if (flexPropKey != null) {
							alreadyKey.add(flexPropKey);
							createNewRowDataObjects(flexSplitDataMap, rowDataObject, flexPropKey, data[1]);
						}
					}
				}
				
				for (Entry<String, String> flexPropNameAndKey : flexPropNameAndKeyMap.entrySet()) {
					String flexPropKey = flexPropNameAndKey.getValue();
					if (!alreadyKey.contains(flexPropKey)) {
						 createNewRowDataObjects(flexSplitDataMap, rowDataObject, flexPropKey, "");
					}
				}
			}
		}
		
		return flexSplitDataMap;
    }
    
    /**
     * Appends a new entry with the source row's index and seq and the given value to the item's
     * column, creating the column on first use.
     */
    private void createNewRowDataObjects(Map<String, List<RowDataObject>> flexSplitDataMap, RowDataObject rowDataObject, String flexPropKey, String value) {
        List<RowDataObject> rowDataObjects = flexSplitDataMap.get(flexPropKey);
        if (rowDataObjects == null) {
        	rowDataObjects = new ArrayList<>(10);
        	flexSplitDataMap.put(flexPropKey, rowDataObjects);
        }
        rowDataObjects.add(new RowDataObject(rowDataObject.getRowIndex(), value, rowDataObject.getSeq()));
    }

    /**
     * 处理多级弹性域行列数据：按逗号拆分后，取第一段作为行数据和编码
     * @param rowDataObjects 多级弹性域行列数据
     */
    protected void modifyRowDataObject(List<RowDataObject> rowDataObjects) {
    	// When there are at least two comma-separated parts, keeps only the part before the first
    	// comma as both row data and number, so "A01,Red" becomes "A01". Values that are null,
    	// empty or without a comma are left unchanged.
    	if (rowDataObjects == null || rowDataObjects.size() == 0) {
    		return;
    	}
    	
    	for (RowDataObject rowDataObject : rowDataObjects) {
    		String rowData = rowDataObject.getRowData() == null ? "" : rowDataObject.getRowData().toString();
    		if (StringUtils.isNotEmpty(rowData)) {
    			String[] rowDataArr = rowData.split(",");
    			if (rowDataArr != null && rowDataArr.length >= 2) {
    				rowDataObject.setRowData(rowDataArr[0]);
    				rowDataObject.setNumber(rowDataArr[0]);
    			}
        	}
    	}
    }
}
