/*
 * Carries a partial change to one combo option: the value picks the option, and every other
 * attribute stays null until its setter is called, unlike ComboItem, whose visible and disabled
 * flags always hold a value.
 */
package kd.bos.form.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

/**
 * A change to one existing option of a combo field, found by its value: only the attributes set
 * (non-null) are changed on the client.
 */
@SdkPublic
public class ComboItemUpdateDto implements Serializable {

    private static final long serialVersionUID = 2468364516924271393L;

    /**
     * Identifies the option to change; the no-argument constructor leaves it null until setValue
     * is called.
     */
    private String value;

    private LocaleString caption;

    private String imageKey;

    /**
     * Boolean rather than boolean so that null can mean leave visibility as it is, while true or
     * false sets it.
     */
    private Boolean itemVisible;

    private Boolean disable;

    public ComboItemUpdateDto() {
    }

    public ComboItemUpdateDto(String value) {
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

    /**
     * Returns the wrapper, so unboxing it into a boolean throws NullPointerException when it was
     * never set.
     */
    public Boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(Boolean itemVisible) {
        this.itemVisible = itemVisible;
    }

    public Boolean isDisable() {
        return disable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }
}
