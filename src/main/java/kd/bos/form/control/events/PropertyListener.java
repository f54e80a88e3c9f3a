/*
 * Listener for property events. click and getPropertyAlias must be implemented, while the other
 * six default to doing nothing.
 */
package kd.bos.form.control.events;

public interface PropertyListener {
	
	void click(PropertyEvent arg0);
	
	void getPropertyAlias(PropertyEvent arg0);

	default void afterSetProperty(PropertyEvent evt){};
	
	default void designerTypeChange(PropertyEvent arg0){};

	default void designerBarClick(PropertyEvent arg0){};

	default void beforeDesignerBarClick(PropertyEvent arg0){};

	default void updatePropsValue(PropertyEvent arg0){};

	default void openEmbedForm(PropertyEvent arg0){};
}
