/*
 * Edits a text dimension inside a flex field. Like the basedata, assistant and org dimension
 * controls, its value lives in the flex model of its flex field, found through the view's flex
 * control named by the key ("$$<flexKey>__<flexField>"), not in the form model. A client post is
 * decoded as a text field's, written to that model, cached and handed to the split-column save.
 */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.flex.IFieldFlexEdit;
import kd.bos.form.flex.IFlexEdit;

public class TextFlexEdit extends TextEdit implements IFieldFlexEdit {

	@Override
	public IDataEntityProperty getProperty() {
		prop = getFlexModel().getProperty(key);
		return prop;
	}

	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		if (value instanceof String) {
			String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
			value = DecodeHandlerFactory.getDecodeHandler(type).decode(value.toString());
		}
		IDataModel flexModel = getFlexModel();
		flexModel.setValue(getKey(), value);
		flexModel.updateCache();
		BasedataEdit.splitSaveDelegate(view, key);
	}

	private IDataModel getFlexModel() {
		String[] keys = key.substring(2).split("__");
		return ((IFlexEdit) view.getControl(keys[0])).getFlexModel();
	}
}
