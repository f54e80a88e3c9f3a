// Stand-in for the platform's form privacy service: the masking settings of one form's fields; none are kept here, so no property with a masking rule is registered (null).
package kd.bos.mvc.form;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IPrivacyService;
import kd.bos.privacy.DesensitizeField;

public class FormPrivacyService implements IPrivacyService {

	/** Null: no property is registered for any field. */
	@Override
	public IDataEntityProperty getDesenProp(String fieldKey) {
		return null;
	}

	/** Not kept: nothing here reads a field's masking settings. */
	@Override
	public void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField) {
	}
}
