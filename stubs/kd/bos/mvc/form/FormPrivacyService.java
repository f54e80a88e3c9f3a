// Stand-in for the platform's form privacy service: the masking settings of one form's fields, kept in in-memory maps the form and the host fill.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IPrivacyService;
import kd.bos.privacy.DesensitizeField;

public class FormPrivacyService implements IPrivacyService {

	private final Map<String, IDataEntityProperty> desenProps = new HashMap<>();

	private final Map<String, DesensitizeField> desensitizeFields = new HashMap<>();

	/** The property registered for the field with setDesenProp, or null. */
	@Override
	public IDataEntityProperty getDesenProp(String fieldKey) {
		return desenProps.get(fieldKey);
	}

	/** Registers the property whose masking rule applies to the field. */
	public void setDesenProp(String fieldKey, IDataEntityProperty property) {
		desenProps.put(fieldKey, property);
	}

	@Override
	public void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField) {
		desensitizeFields.put(fieldKey, desensitizeField);
	}

	/** The masking setting given for the field, or null. */
	public DesensitizeField getDesensitizeField(String fieldKey) {
		return desensitizeFields.get(fieldKey);
	}
}
