package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.privacy.DesensitizeField;

/**
 * A view service for privacy (data masking): which property a field's masking rule reads, and the
 * masking setting of a field.
 */
public interface IPrivacyService {

	/**
	 * The property whose masking rule applies to the field, or null to use the field's own
	 * property.
	 */
	IDataEntityProperty getDesenProp(String fieldKey);

	/**
	 * Sets how the field's values are masked on this form.
	 */
	void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField);
}
