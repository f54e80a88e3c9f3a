/*
 * Holds one validation message tied to a field key, along with a success flag, a severity, the
 * kind of check and a delete rule, and exposes them to scripts through the annotated accessors.
 * Two ways of classifying a message exist side by side. The deprecated FieldTipType is set by the
 * three-argument constructor, and the level plus tipsType pair is set by the four-argument one.
 * Each constructor leaves the other's fields null.
 */
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FieldTip {

    @Deprecated
    public static enum FieldTipType
    {
        Error, Warning, Info;
    }

    @SdkPublic
    public static enum FieldTipsLevel {
        Error, Warning, Info;
    }

    @SdkPublic
    public static enum FieldTipsTypes {
        notNull, email, tele, scope,backCard,others;
    }

    /**
     * Defaults to false, and no constructor sets it, so only setSuccess changes it.
     */
    private boolean success;

    /**
     * Set only by the deprecated constructor or setType. It is independent of level, so both can
     * hold values at the same time.
     */
    private FieldTipType type;

    private FieldTipsLevel level;

    private String fieldKey;

    private String tip;

    private FieldTipsTypes tipsType;

    /**
     * Stays null unless setDeleteRule is called, because no constructor sets it.
     */
    private DeleteRule deleteRule;

    public FieldTip()
    {
    }

    @SdkInternal
    @Deprecated
    public FieldTip(FieldTipType type, String fieldKey, String tip)
    {
        this.type = type;
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    /**
     * Watch the argument order: the FieldTipsTypes value comes second and is stored in tipsType.
     * The deprecated type field stays null.
     */
    public FieldTip(FieldTipsLevel level, FieldTipsTypes type,String fieldKey, String tip) {
        this.level = level;
        this.fieldKey = fieldKey;
        this.tip = tip;
        this.tipsType=type;
    }

    @KSMethod
    public FieldTipsLevel getLevel() {
        return level;
    }
    @KSMethod
    public void setLevel(FieldTipsLevel level) {
        this.level = level;
    }
    @KSMethod
    public FieldTipsTypes getTipsType() {
        return tipsType;
    }
    @KSMethod
    public void setTipsType(FieldTipsTypes tipsType) {
        this.tipsType = tipsType;
    }

    @SdkInternal
    @Deprecated
    public FieldTipType getType()
    {
        return this.type;
    }

    @Deprecated
    public void setType(FieldTipType type)
    {
        this.type = type;
    }

    @KSMethod
    public String getFieldKey()
    {
        return this.fieldKey;
    }

    @KSMethod
    public void setFieldKey(String fieldKey)
    {
        this.fieldKey = fieldKey;
    }

    @KSMethod
    public String getTip()
    {
        return this.tip;
    }

    @KSMethod
    public void setTip(String tip)
    {
        this.tip = tip;
    }

    public boolean isSuccess()
    {
        return this.success;
    }

    @KSMethod
    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    @KSMethod
    public DeleteRule getDeleteRule()
    {
        return this.deleteRule;
    }

    @KSMethod
    public void setDeleteRule(DeleteRule deleteRule)
    {
        this.deleteRule = deleteRule;
    }
}
