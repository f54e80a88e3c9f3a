/*
 * Holds the settings for one timeline item: a label part, a content part, optional option keys,
 * and plain strings for dot display, user dot and status. The getters carry property attributes
 * for metadata binding. toMap flattens everything into a map that uses the same names as keys. The
 * nested enums supply string constants whose getValue results can be passed to setStatus and
 * setDotDisplay.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimelineOption {

    private TimelineLabelOption label;
    private TimelineContentOption content;
    private List<TimelineOptionKey> optionKeys;
    private String dotDisplay;
    private String userDot;
    private String status;

    /**
     * Initial capacity of the map built in toMap, which ends up holding six entries.
     */
    private static final int INITIAL_CAPACITY = 4;

    public TimelineOption() {
    }

    /**
     * Sets the two parts that toMap calls into directly; every other field stays null.
     */
    public TimelineOption(TimelineLabelOption label, TimelineContentOption content) {
        this.label = label;
        this.content = content;
    }

    @ComplexPropertyAttribute
    public TimelineLabelOption getLabel() {
        return label;
    }

    public void setLabel(TimelineLabelOption label) {
        this.label = label;
    }

    @ComplexPropertyAttribute
    public TimelineContentOption getContent() {
        return content;
    }

    public void setContent(TimelineContentOption content) {
        this.content = content;
    }

    @ComplexPropertyAttribute
    public List<TimelineOptionKey> getOptionKeys() {
        return optionKeys;
    }

    public void setOptionKeys( List<TimelineOptionKey> optionKeys) {
        this.optionKeys = optionKeys;
    }

    @SimplePropertyAttribute
    public String getDotDisplay() {
        return dotDisplay;
    }

    public void setDotDisplay(String dotDisplay) {
        this.dotDisplay = dotDisplay;
    }

    @SimplePropertyAttribute
    public String getUserDot() {
        return userDot;
    }

    public void setUserDot(String userDot) {
        this.userDot = userDot;
    }

    @SimplePropertyAttribute
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * label and content must be non-null, because their toMap is called without a check. A null
     * optionKeys is stored as an empty string instead of a list, and null strings are stored as
     * null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(INITIAL_CAPACITY);
        map.put("label", this.label.toMap());
        map.put("content", this.content.toMap());
        map.put("optionKeys", this.optionKeys == null ? "" : this.optionKeys.stream().map(TimelineOptionKey::toMap).collect(Collectors.toList()));
        map.put("status", this.status);
        map.put("dotDisplay", this.dotDisplay);
        map.put("userDot", this.userDot);
        return map;
    }

    /**
     * getValue returns the lower-case string for each stage; for example, ERROR gives error.
     */
    @SdkPublic
    public enum Status {
        // 表示当前阶段进行中
        Process("process"),
        // 表示当前阶段已完成
        FINISH("finish"),
        // 表示当前阶段失败
        ERROR("error"),
        // 表示当前阶段警告
        WARNING("warning");

        Status(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return value;
        }

    }

    /**
     * getValue returns the configuration string for each dot display mode; for example, USER gives
     * userConfiguration.
     */
    @SdkPublic
    public enum DotDisplay{
        DEFAULT("defaultConfiguration"),
        SYSTEM("systemConfiguration"),
        USER("userConfiguration");

        DotDisplay(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }
}
