// Stand-in for the platform's form privacy service: the masking settings of one form's fields, kept in an in-memory map the form fills; no property with a masking rule is registered (null).
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IPrivacyService;
import kd.bos.privacy.DesensitizeField;

public class FormPrivacyService implements IPrivacyService {

	private final Map<String, DesensitizeField> desensitizeFields = new HashMap<>();

	/** Null: no property is registered for any field. */
	@Override
	public IDataEntityProperty getDesenProp(String fieldKey) {
		return null;
	}

	@Override
	public void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField) {
		desensitizeFields.put(fieldKey, desensitizeField);
	}
}
