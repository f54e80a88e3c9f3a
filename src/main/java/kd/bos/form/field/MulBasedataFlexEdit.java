/*
 * Shows and edits a multi-select basedata field whose items each hold a nested basedata reference.
 * When data is bound, appendCusDisplayValue looks up each referenced record and appends a custom
 * display value to its bound value, resolving the record's name version first. bindData then sends
 * the result to the client. When a list selection closes, the selected keys are loaded in one
 * batch, each record is replaced by its name version as of the parent model's version-control
 * date, and the collection is written to the model.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FlexCusDisplayService;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MulBasedataFlexEdit extends MulBasedataEdit {

	private static final Log log = LogFactory.getLog(MulBasedataFlexEdit.class);

	/**
	 * Resolved lazily by getFlexBasedataProp and reused, so it stays null until the first lookup.
	 */
	private BasedataProp bdProp;
	/**
	 * Property read from each referenced record; when empty, appendCusDisplayValue leaves every
	 * bound value unchanged.
	 */
	private String cusDisplayProperty;

	public String getCusDisplayProperty() {
		return cusDisplayProperty;
	}

	public void setCusDisplayProperty(String cusDisplayProperty) {
		this.cusDisplayProperty = cusDisplayProperty;
	}

	@Override
	public void bindData(BindingContext bctx) {
		Object value = appendCusDisplayValue(bctx);
		// On mobile, a field inside an entry is written as the cell at the entry's current row;
		// all other cases set the field's "v" property.
		if (view instanceof IMobileView) {
			MulBasedataProp mulProp = (MulBasedataProp) getModel().getProperty(getKey());
			if (mulProp.getParent() instanceof EntryType) {
				EntryGrid grid = (EntryGrid) this.view.getControl(mulProp.getParent().getName());
				int row = getModel().getEntryCurrentRowIndex(mulProp.getParent().getName());
				clientViewProxy.setEntryFieldValue(grid, getFieldKey(), row, value);
				return;
			} else {
				clientViewProxy.setFieldProperty(getKey(), "v", value);
			}
		} else {
			clientViewProxy.setFieldProperty(getKey(), "v", value);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		// Proceeds only when rows were picked or clearing was requested, so an empty result with
		// the clear flag set still reaches modelSetValue and empties the field.
		if (rows == null || (!rows.isEmpty() || rows.isClearFlag()) == false) {
			return;
		}

		modelSetValue(rows, rows.isClearFlag());
	}
	
	//版本化控制
	@Override
	protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
		IDataModel model = getModel();
		// An empty selection clears the field only when empty rows are allowed; otherwise the
		// model is left untouched.
		if (rows.isEmpty()) {
			if (isAllowEmptyRow) {
				model.setValue(getKey(), null);
				model.updateCache();
			}

			return;
		}
		// The version date is read from the parent view's model, so nothing is written when there
		// is no parent view.
		IFormView parentView = getView().getParentView();
		if (parentView == null) {
			return;
		}
		IDataModel parentModel = parentView.getModel();
		// A non-empty selection is written only when name version control is on, the entity names
		// a version-control field, and that field holds a Date.
		if (NameVersionService.getInstance().enableNameVersionControl(getBaseEntityId())) {
			String versionControl = parentModel.getDataEntityType().getVersionControl();
			if (StringUtils.isNotEmpty(versionControl)) {
				Object date = parentModel.getValue(versionControl);
				if(date instanceof Date) {
					List<Object> pkList = new ArrayList<Object>(rows.size());
					for(ListSelectedRow row: rows) {
						pkList.add(row.getPrimaryKeyValue());
					}
					BasedataProp basedataProp = getFlexBasedataProp();
					DynamicObjectType complexType = basedataProp.getComplexType();
					// Records are loaded in one call keyed by primary key, and the loop below
					// walks pkList so the collection keeps the selection order.
					Map<Object, DynamicObject> dataMap = getModel().loadReferenceDataBatch(complexType,pkList.toArray());
					MulBasedataDynamicObjectCollection collection = new MulBasedataDynamicObjectCollection();
					if(dataMap == null || dataMap.isEmpty()) {
						return;
					}
					for(Object pk:pkList) {
						DynamicObject data = dataMap.get(pk);
						//获取版本对象
						data = NameVersionService.getInstance().getNameVersionData(data, (Date)date);
						collection.add(data);
					}
					model.setValue(getKey(), collection);
					// The view is refreshed before the cache is updated.
					getView().updateView(getKey());
					model.updateCache();
				}
			}
		}
	}
	
	private Object appendCusDisplayValue(BindingContext bctx) {
		List<Object> bindValueList = (List<Object>) getBindingValue(bctx);
		DynamicObjectCollection mulObjs = (DynamicObjectCollection) getFieldValue(bctx);
		// Bound values and collection items are paired by index, so a null on either side or a
		// size mismatch returns the values as they are.
		if (bindValueList == null || mulObjs == null || bindValueList.size() != mulObjs.size()) {
			return bindValueList;
		}
		for (int i = 0; i < bindValueList.size(); i++) {
			Object bindValue = bindValueList.get(i);
			Object obj = mulObjs.get(i);
			if (StringUtils.isEmpty(cusDisplayProperty)) {
				continue;
			}
			BasedataProp basedataProp = getFlexBasedataProp();
			if (basedataProp == null || obj == null) {
				continue;
			}
			// Each collection item carries the referenced record in the nested basedata property.
			DynamicObject basedataObj = (DynamicObject) basedataProp.getValueFast(obj);
			if (basedataObj == null) {
				continue;
			}
			String cusDisplayValue = "";
			// The record is reloaded through the cache by its key, then resolved to the name
			// version that matches the referenced object.
			DynamicObject baseDataObjectValue = getBaseDataObjectValue(basedataProp, basedataObj.getPkValue(),
					getBiFunction());
			if (basedataObj != null && baseDataObjectValue != null) {
				baseDataObjectValue = NameVersionService.getInstance().getNameVersionData(baseDataObjectValue,
						basedataObj);
			}
			try {
				if (baseDataObjectValue != null) {
					cusDisplayValue = baseDataObjectValue.getString(cusDisplayProperty);
				}
			} catch (Exception e) {
				// display property unreadable on this object: keep the empty value
			}
			// Only a non-empty display text is appended, so a missing or unreadable property
			// leaves that bound value as it was.
			if (StringUtils.isNotEmpty(cusDisplayValue)) {
				FlexCusDisplayService.appendCusDisplayValue((Object[]) bindValue, basedataProp, cusDisplayValue);
			}
		}

		return bindValueList;
	}

	private BasedataProp getFlexBasedataProp() {
		if (bdProp == null) {
			// The nested property is taken from the collection item type under the key
			// "fbasedataid".
			MulBasedataProp prop = (MulBasedataProp) getProperty();
			IDataEntityType dType = prop.getDynamicCollectionItemPropertyType();
			bdProp = (BasedataProp) dType.getProperties().get("fbasedataid");
		}
		return bdProp;
	}

	private static BiFunction<DynamicObjectType, Object, DynamicObject> getBiFunction() {
		return (basedataEntityType, baseValue) -> {
			// Loads a single key from the cache and returns the record stored under that key, or
			// null if there is none.
			Map<Object , DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(new Object[]{baseValue}, basedataEntityType,false);
			return loadFromCache.get(baseValue);
		};
	}

	private static DynamicObject getBaseDataObjectValue(BasedataProp flexObjectProp, Object value,
			BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		Object baseValue = null;
		// Integer keys are widened to long before the lookup, for example 5 becomes 5L; any other
		// key type is passed through unchanged.
		if (value instanceof Integer) {
			baseValue = ((Integer) value).longValue();
		} else {
			baseValue = value;

		}
		return loadReferenceData.apply(flexObjectProp.getComplexType(), baseValue);

	}

}
