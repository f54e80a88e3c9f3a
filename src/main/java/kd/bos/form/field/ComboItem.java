package kd.bos.form.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

/**
 * One option of a combo field as a plugin sets it on the client: value, caption, image key, and
 * whether it is shown and whether it is disabled (shown and enabled unless set).
 */
@SdkPublic
public class ComboItem implements Serializable {

    private static final long serialVersionUID = -1180567397213935416L;

    private String value;

    private LocaleString caption;

    private String imageKey;

    private boolean itemVisible = true;

    private boolean disable;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
