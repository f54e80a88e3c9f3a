/*
 * Shows one attribute of a referenced base-data record in a form field, where the attribute may be
 * reached through a dotted path of up to three property names. getBindingValue either hands the
 * referenced record to the nested propEdit editor, or, for a db-ignored property, resolves the
 * path itself through getDisplayValue, getDisplayPropertyName and getBasePropDisplayValue, pushing
 * precision and format settings for quantity, amount and time values along the way. postBack
 * writes an edited value into the referenced record and stores that record back on the main model.
 * initRefProperty resolves the same path from metadata alone and fills refProp1 and refProp2,
 * which getDesensitizeProperty then reads. updateControl keeps a set of control keys in the model
 * context and the page cache, so each control gets its metadata push only once.
 */
package kd.bos.form.field;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

import org.apache.log4j.Logger;

@KSObject
@SdkPublic
public class BasedataPropEdit extends FieldEdit {
	/**
	 * Used only by updateSacleField, which logs failures here instead of interrupting rendering.
	 */
	private static Logger log = Logger.getLogger(BasedataPropEdit.class);
	private LocaleString displayName;
	/**
	 * Dot-separated path into the referenced base-data type; for example "a.b" reads b on the
	 * record held by a. Null means the base-data property's own display property is used.
	 */
	private String refDisplayProp;
	private String refBasedataProp;
	/**
	 * Nested editor that renders the referenced record's value when the property is stored in the
	 * database.
	 */
	private FieldEdit propEdit;
	/**
	 * Resolved lazily by getRefDisplayProperty. It stays null while the model has no entity type,
	 * so later calls try again.
	 */
	private volatile IDataEntityProperty refDisplayProperty = null;
	/**
	 * refProp1 and refProp2 are set only as side effects of initRefProperty and hold the second
	 * and third path segments' properties.
	 */
	private IDataEntityProperty refProp1 = null;
	private IDataEntityProperty refProp2 = null;
	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	@Override
	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getRefDisplayProp() {
		return refDisplayProp;
	}

	public void setRefDisplayProp(String refDisplayProp) {
		this.refDisplayProp = refDisplayProp;
	}

	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		IDataEntityProperty property = getProperty();
		if (property == null) {
			return;
		}
		DynamicObject baseObj = (DynamicObject) getModel().getValue(property.getName(), rowIndex);
		BasedataProp baseProp = (BasedataProp) property;
		if (baseProp.isDbIgnore()) {
			return;
		}
		if (baseObj == null) {
			baseObj = baseProp.getComplexType().createInstance();
		} else {
			baseObj.set(getRefDisplayProp(), value);
		}
		IDataModel basePropEditDataModel = getModel()
				.getBasePropEditDataModel((MainEntityType) baseProp.getComplexType(), baseObj);
		if (basePropEditDataModel == null) {
			// A missing edit model is raised as an error rather than silently dropping the edit.
			throw new KDException(new ErrorCode("basedataPropEdit error", ResManager.loadKDString("当前基础资料数据模型为空",
					"BasedataPropEdit_2", BOS_FORM_METADATA, new Object[0])), new Object[0]);
		}
		basePropEditDataModel.setValue(getRefDisplayProp(), value);
		// The whole record, not the raw value, is stored back under the base-data property at the
		// given row and parent row.
		getModel().setValue(baseProp.getName(), baseObj, rowIndex, parentRowIndex);
	}

	@KSMethod
	@ComplexPropertyAttribute
	public FieldEdit getPropEdit() {
		return propEdit;
	}

	public void setPropEdit(FieldEdit propEdit) {
		this.propEdit = propEdit;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public void setRefBasedataProp(String refBasedataProp) {
		this.refBasedataProp = refBasedataProp;
	}

	@Override
	public Object getBindingValue(BindingContext bctx) {
		Object v = super.getBindingValue(bctx);
		if (v == null) {
			return null;
		}
		BasedataProp baseProp = (BasedataProp) getProperty();
		if (baseProp.isDbIgnore()) {
			// 虚字段直接获取控件显示字符串
			return getDisplayValue(bctx, (DynamicObject) v);
		}
		FieldEdit subEdit = getPropEdit();
		subEdit.setView(getView());
		IDataModel basePropEditDataModel = getModel()
				.getBasePropEditDataModel((MainEntityType) baseProp.getComplexType(), (DynamicObject) v);
		subEdit.setModel(basePropEditDataModel);
		BindingContext context = new BindingContext(v, 0);
		return subEdit.getBindingValue(context);
	}

	/**
	 * 根据属性名查找显示字段，找不到时取名称属性（指定number时取编码属性）
	 */
	private String getDisplayPropertyName(BasedataEntityType dt, String displayProp) {
		IDataEntityProperty prop = dt.findProperty(displayProp);
		if (prop != null) {
			return prop.getName();
		}
		String nameKey = dt.getNameProperty();
		String numberKey = dt.getNumberProperty();
		String key = nameKey == null ? numberKey : nameKey;
		if ("number".equalsIgnoreCase(displayProp) && StringUtils.isNotBlank(numberKey)) {
			key = numberKey;
		}
		return key;
	}

	private Object getDisplayValue(BindingContext bctx, DynamicObject basedataObj) {
		// The type comes from the record when it is already base-data typed; otherwise the
		// property's complex type is resolved against the bound data entity.
		DynamicObjectType dataType = basedataObj.getDynamicObjectType();
		BasedataEntityType dt;
		if (dataType instanceof BasedataEntityType) {
			dt = (BasedataEntityType) dataType;
		} else {
			dt = (BasedataEntityType) ((BasedataProp) getProperty()).getComplexType(bctx.getDataEntity());
		}
		Object displayValue = null;
		IDataEntityProperty property = null;
		// With no path, the display property configured on the base-data property is used.
		if (refDisplayProp == null) {
			BasedataProp baseProp = (BasedataProp) getProperty();
			String displayPropertyName = getDisplayPropertyName(dt, baseProp.getDisplayProp());
			property = dt.findProperty(displayPropertyName);
			displayValue = (property != null) ? getBasePropDisplayValue(bctx, (IFieldHandle) property, basedataObj)
					: null;
		} else {
			// "a.b.c" splits into three segments. The first and the last segment go through the
			// name and number fallback; a middle segment must name a property exactly.
			String[] refProp = refDisplayProp.split("\\.");
			String displayPropertyName = getDisplayPropertyName(dt, refProp[0]);
			property = dt.getProperty(displayPropertyName);
			if (property == null) {
				// An unknown first segment yields null and skips the BigDecimal step below.
				return displayValue;
			}
			if (refProp.length == 1) {
				displayValue = getBasePropDisplayValue(bctx, (IFieldHandle) property, basedataObj);
			} else if (refProp.length == 2) {
				if (property instanceof BasedataProp) {
					DynamicObject refBasedataObj = (DynamicObject) basedataObj.get(property);
					BasedataEntityType refBasedataType = (BasedataEntityType) ((BasedataProp) property)
							.getComplexType();
					displayPropertyName = getDisplayPropertyName(refBasedataType, refProp[1]);
					IDataEntityProperty refBaseDataProp = refBasedataType.getProperty(displayPropertyName);
					if (refBaseDataProp != null && refBasedataObj != null) {
						displayValue = getBasePropDisplayValue(bctx, (IFieldHandle) refBaseDataProp, refBasedataObj);
					}
				} else if (property instanceof MulBasedataProp) {
					DynamicObjectCollection refMulObj = (DynamicObjectCollection) basedataObj.get(property);
					// The item type is taken from the first item's fbasedataid record when it is
					// base-data typed, and otherwise from the metadata cache by base entity id.
					BasedataEntityType refMulType = null;
					if (!CollectionUtils.isEmpty(refMulObj)
							&& (refMulObj.get(0).get("fbasedataid") instanceof DynamicObject)) {
						DynamicObject mulBaseData = (DynamicObject) refMulObj.get(0)
								.get("fbasedataid");
						DynamicObjectType dynamicObjectType = mulBaseData.getDynamicObjectType();
						if (dynamicObjectType instanceof BasedataEntityType) {
							refMulType = (BasedataEntityType) dynamicObjectType;
						}
					}
					if (refMulType == null) {
						refMulType = (BasedataEntityType) EntityMetadataCache
								.getDataEntityType(((MulBasedataProp) property).getBaseEntityId());
					}
					displayPropertyName = getDisplayPropertyName(refMulType, refProp[1]);
					IFieldHandle refBaseDataProp = (IFieldHandle) refMulType.getProperty(displayPropertyName);
					// Only the name or the number of the multi-select type is accepted. The raw
					// segment is compared, so a segment resolved through the fallback still has to
					// equal one of those keys exactly.
					if (refBaseDataProp == null || refMulObj == null
							|| !refProp[1].equals(refMulType.getNameProperty())
									&& !refProp[1].equals(refMulType.getNumberProperty())) {
						throw new KDException(new ErrorCode("basedataprop error", ResManager.loadKDString(
								"基础资料属性，当引用属性为多选基础资料字段时，只支持编码名称", "BasedataPropEdit_0", BOS_FORM_METADATA,
								new Object[0])), new Object[0]);
					}
					// Items keep their collection order and are joined with ";", for example
					// "A;B". This path and the three-segment path call the field handle directly
					// and skip the header formatting done in getBasePropDisplayValue.
					displayValue = refMulObj.stream().map(item -> item.get("fbasedataid"))
							.map(refBaseDataProp::getBasePropDisplayValue).map(String::valueOf)
							.collect(Collectors.joining(";"));
				}
			} else if (refProp.length == 3) {
				if (property instanceof BasedataProp) {
					DynamicObject refObj1 = (DynamicObject) basedataObj.get(property);
					BasedataEntityType refType1 = (BasedataEntityType) ((BasedataProp) property).getComplexType();
					IDataEntityProperty refProp2 = refType1.getProperty(refProp[1]);
					if (refProp2 instanceof BasedataProp && refObj1 != null) {
						DynamicObject refObj2 = (DynamicObject) refObj1.get(refProp2);
						BasedataEntityType refType2 = (BasedataEntityType) ((BasedataProp) refProp2).getComplexType();
						displayPropertyName = getDisplayPropertyName(refType2, refProp[2]);
						IDataEntityProperty refProp3 = refType2.getProperty(displayPropertyName);
						if (refProp3 != null && refObj2 != null) {
							displayValue = ((IFieldHandle) refProp3).getBasePropDisplayValue(refObj2);
						}
					}
				}
			} else {
				// Paths of four or more segments are rejected.
				throw new KDException(new ErrorCode("basedataPropEdit erroe",
						ResManager.loadKDString("引用属性不超过一级", "BasedataPropEdit_1", BOS_FORM_METADATA,
								new Object[0])),
						new Object[0]);
			}
		}
		// Example: a value held as 1E+3 is shown as "1000".
		if (displayValue instanceof BigDecimal) {
			// 界面显示的时候不要转科学计数法
			displayValue = ((BigDecimal) displayValue).toPlainString();
		}
		return displayValue;
	}

	private Object getBasePropDisplayValue(BindingContext bctx, IFieldHandle property, Object baseObj) {
		// 单据头基础字段特殊处理精度、格式
		if (getEntryKey() == null && baseObj instanceof DynamicObject) {
			if (property instanceof QtyProp) {
				setUnitFmt((QtyProp) property, (DynamicObject) baseObj);
			} else if (property instanceof AmountProp) {
				setNumFmtInfo((DecimalProp) property, (DynamicObject) baseObj);
			}
		}
		// 基础字段根据字段刷新控件精度
		updateSacleField(property);
		// 时间值单独处理，防止转出数据库后变成当前时分秒
		if (property instanceof TimeProp) {
			updateControl("type", "time");
			return ((TimeProp) property).getValueFast(baseObj);
		}
		if (property instanceof DateTimeProp) {
			// The flag is set for the duration of this thread's formatting call and removed right
			// after; removal also runs for other property types, where it has no effect on values
			// already read.
			ThreadCache.put("bos_need_userFormat", "false");
		}
		// 控件显示值，非DB自定义字段
		Object basePropDisplayValue = property.getBasePropDisplayValue(baseObj);
		ThreadCache.remove("bos_need_userFormat");
		return basePropDisplayValue;
	}

	IDataEntityProperty getRefDisplayProperty() {
		// Not synchronized, so two threads may both resolve; volatile makes whichever assignment
		// lands visible to others. A null result is retried on the next call.
		if (refDisplayProperty == null) {
			refDisplayProperty = initRefProperty();
		}
		return refDisplayProperty;
	}

	IDataEntityProperty getRefProp1() {
		// Meaningful only after getRefDisplayProperty has run.
		return refProp1;
	}

	IDataEntityProperty getRefProp2() {
		return refProp2;
	}

	// 借鉴getDisplayValue，写此方法
	private IDataEntityProperty initRefProperty() {
		if (refDisplayProperty != null) {
			return refDisplayProperty;
		}
		// 此方法在getDesensitizeProperty中使用，model可能还没有实体类型
		if (getProperty() != null && getModel().getDataEntityType() != null) {
			BasedataEntityType dt = (BasedataEntityType) ((BasedataProp) getProperty())
					.getComplexType(getModel().getDataEntityType());
			if (dt == null) {
				return null;
			}
			IDataEntityProperty property = null;
			if (refDisplayProp == null) {
				BasedataProp baseProp = (BasedataProp) getProperty();
				String displayPropertyName = getDisplayPropertyName(dt, baseProp.getDisplayProp());
				property = dt.findProperty(displayPropertyName);
			} else {
				String[] refProp = refDisplayProp.split("\\.");
				String displayPropertyName = getDisplayPropertyName(dt, refProp[0]);
				property = dt.getProperty(displayPropertyName);
				if (property == null) {
					return null;
				}
				if (refProp.length == 1) {
					// A single segment returns early and leaves refProp1 and refProp2 untouched.
					return property;
				} else if (refProp.length == 2) {
					if (property instanceof BasedataProp) {
						BasedataEntityType refBasedataType = (BasedataEntityType) ((BasedataProp) property)
								.getComplexType();
						displayPropertyName = getDisplayPropertyName(refBasedataType, refProp[1]);
						this.refProp1 = refBasedataType.getProperty(displayPropertyName);
					} else if (property instanceof MulBasedataProp) {
						// With no record at hand, the multi-select type always comes from the
						// metadata cache.
						BasedataEntityType refMulType = (BasedataEntityType) EntityMetadataCache
								.getDataEntityType(((MulBasedataProp) property).getBaseEntityId());
						displayPropertyName = getDisplayPropertyName(refMulType, refProp[1]);
						this.refProp1 = refMulType.getProperty(displayPropertyName);
					}
				} else if (refProp.length == 3) {
					if (property instanceof BasedataProp) {
						BasedataEntityType refType1 = (BasedataEntityType) ((BasedataProp) property).getComplexType();
						// As in getDisplayValue, the middle segment is looked up by exact name.
						this.refProp1 = refType1.getProperty(refProp[1]);
						if (this.refProp1 instanceof BasedataProp) {
							BasedataEntityType refType2 = (BasedataEntityType) ((BasedataProp) this.refProp1)
									.getComplexType();
							displayPropertyName = getDisplayPropertyName(refType2, refProp[2]);
							this.refProp2 = refType2.getProperty(displayPropertyName);
						}
					}
				}
			}
			return property;
		}
		return null;
	}

	@Override
	public IDataEntityProperty getDesensitizeProperty() {
		IDataEntityProperty refDisplayProperty = getRefDisplayProperty();
		IDataEntityProperty property;
		if (getRefProp2() != null) {
			property = getRefProp2();
		} else if (getRefProp1() != null) {
			property = getRefProp1();
		} else {
			property = refDisplayProperty;
		}
		return property;
	}

	@Override
	public String getFieldKey() {
		// The field key is refBasedataProp, not the control key, and stays null until it is set.
		return this.refBasedataProp;
	}

	/**
	 * @Description 处理基础资料属性引用基础资料金额属性时的精度和格式
	 **/
	private void setNumFmtInfo(DecimalProp property, DynamicObject baseObj) {
		String controlPropName = property.getControlPropName();
		if (StringUtils.isBlank(controlPropName)) {
			clientViewProxy.setNumFmtInfo("_MainCurrency_", FmtInfoUtils.getMainCurrencyFmt());
		} else {
			IDataEntityType entityType = baseObj.getDataEntityType();
			if (entityType.getProperties().get(controlPropName) instanceof CurrencyProp) {
				DynamicObject currencySym = null;
				if (baseObj.get(controlPropName) instanceof DynamicObject) {
					currencySym = (DynamicObject) baseObj.get(controlPropName);
				}
				clientViewProxy.setNumFmtInfo(getProperty().getName() + "$$" + getKey(),
						FmtInfoUtils.getCurrencyFmt(currencySym));
			}
		}
	}

	/**
	 * @Description 处理数量属性的单位精度和格式
	 **/
	private void setUnitFmt(QtyProp property, DynamicObject baseObj) {
		String controlPropName = property.getControlPropName();
		if (StringUtils.isBlank(controlPropName)) {
			return;
		}
		IDataEntityType entityType = baseObj.getDataEntityType();
		IDataEntityProperty unitProp = entityType.getProperties().get(controlPropName);
		if (unitProp instanceof UnitProp) {
			DynamicObject unitObj = (DynamicObject) baseObj.get(controlPropName);
			DynamicObject materielObj = null;
			String materielKey = ((UnitProp) unitProp).getMaterielField();
			if (StringUtils.isNotBlank(materielKey)
					&& baseObj.getDataEntityType().getProperties().get(materielKey) != null
					&& baseObj.get(materielKey) instanceof DynamicObject) {
				materielObj = (DynamicObject) baseObj.get(materielKey);
			}
			// 返回数量字段的精度，格式信息
			Map<String, Object> unitFmt = FmtInfoUtils.getUnitFmt((UnitProp) unitProp, unitObj, materielObj);
			if (!CollectionUtils.isEmpty(unitFmt)) {
				clientViewProxy.setNumFmtInfo(getProperty().getName() + "$$" + getKey(), unitFmt);
			}
		}
	}

	/**
	 * 同步更新数量、金额基础字段精度
	 */
	private void updateSacleField(IFieldHandle property) {
		// Only quantity and amount properties with a control property get the "sf" push. Any
		// exception is logged and swallowed so the display value is still returned.
		try {
			if (!(property instanceof QtyProp) && !(property instanceof AmountProp)) {
				return;
			}
			String controlPropName = ((DecimalProp) property).getControlPropName();
			if (StringUtils.isBlank(controlPropName)) {
				return;
			}
			String fieldKey = getProperty().getName() + "$$" + getKey();
			updateControl("sf", fieldKey);
		} catch (Exception e) {
			log.warn("updateSacleField error", e);
		}
	}

	/**
	 * 更新基础字段对应的控件元数据信息
	 */
	private void updateControl(String updateControlKey, String updateControlValue) {
		// The set holds control keys only, not update kinds, so once a control has received either
		// "sf" or "type", later pushes of any kind to it are skipped.
		String cacheKey = "bos_updateBaseDataPropField_sf";
		Set<String> updateSacleFields = (Set<String>) getModel().getContextVariable(cacheKey);
		// The set is looked up in the model context first, then read back from the page cache's
		// JSON, and otherwise created empty.
		if (updateSacleFields == null) {
			String updateSacleFieldStr = getView().getPageCache().get(cacheKey);
			if (updateSacleFieldStr != null) {
				updateSacleFields = (Set<String>) SerializationUtils.fromJsonString(updateSacleFieldStr, Set.class);
			} else {
				updateSacleFields = new HashSet<>(10);
			}
			// Placing it in the context lets later calls on the same model add to this same
			// instance.
			getModel().putContextVariable(cacheKey, updateSacleFields);
		}
		if (!updateSacleFields.contains(getKey())) {
			String entryKey = getEntryKey();
			// Header controls and card entries get item metadata shaped as {"item": {key: value}};
			// grid entries change the column editor through the entry control.
			if (StringUtils.isBlank(entryKey) || (getEntryGrid() instanceof CardEntry)) {
				Map<String, Object> item = new HashMap(2);
				Map<String, Object> meteData = new HashMap(2);
				item.put(updateControlKey, updateControlValue);
				meteData.put("item", item);
				getView().updateControlMetadata(getKey(), meteData);
			} else {
				clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", getKey(), updateControlKey,
						updateControlValue);
			}
			updateSacleFields.add(getKey());
			// The page cache is rewritten after every addition, so a model without the context
			// variable can reload the set.
			getView().getPageCache().put(cacheKey, SerializationUtils.toJsonString(updateSacleFields));
		}
	}
}
