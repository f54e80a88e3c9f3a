/*
 * Extension point that can take over parts of a show parameter's work: the view class and the
 * client config. A builder class is registered for a show parameter class by its simple name, and
 * create makes a new builder for each show parameter that asks. Each method returns null to leave
 * the show parameter's own result in place, which is what this base class does.
 */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FormShowParameterBuilder {

	private static final Map<String, Class<? extends FormShowParameterBuilder>> builders = new ConcurrentHashMap<>();

	protected FormShowParameter formShowParameter;

	public static void register(String showParameterType, Class<? extends FormShowParameterBuilder> builderClass) {
		builders.put(showParameterType, builderClass);
	}

	/**
	 * A new builder of the class registered for this simple class name, or null when none is.
	 */
	public static FormShowParameterBuilder create(String showParameterType) {
		Class<? extends FormShowParameterBuilder> clasz = builders.get(showParameterType);
		if (clasz == null) {
			return null;
		}
		try {
			return clasz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException("Cannot create show parameter builder " + clasz.getName(), e);
		}
	}

	public void setFormShowParameter(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	public String getViewClass() {
		return null;
	}

	public Map<String, Object> createClientConfig(Map<String, Object> config) {
		return null;
	}

	public Map<String, Object> createListClientConfig(Map<String, Object> config) {
		return null;
	}
}
