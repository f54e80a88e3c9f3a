/*
 * Listener for CustomDesigner events; only navMenuClick must be implemented, and the other two
 * default to doing nothing.
 */
package kd.bos.form.control.customdesigner;

public interface ICustomDesignerListener {
    void navMenuClick(NavBarClickEvent event);
    default void registerEntityItem(RegisterEntityItemEvent event){};
    default void deleteEntityItem(DeleteEntityItemEvent event){};
}
