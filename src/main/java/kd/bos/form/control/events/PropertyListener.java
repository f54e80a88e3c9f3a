/*
 * Listener for property events. click and getPropertyAlias must be implemented, while the other
 * six default to doing nothing.
 */
package kd.bos.form.control.events;

public interface PropertyListener {
	
	void click(PropertyEvent evt);
	
	void getPropertyAlias(PropertyEvent evt);

	default void afterSetProperty(PropertyEvent evt){};
	
	default void designerTypeChange(PropertyEvent evt){};

	default void designerBarClick(PropertyEvent evt){};

	default void beforeDesignerBarClick(PropertyEvent evt){};

	default void updatePropsValue(PropertyEvent evt){};

	default void openEmbedForm(PropertyEvent evt){};
}
