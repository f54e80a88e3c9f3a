/*
 * Describes one list column: its field key, caption, alignment, visibility and fixed state, plus
 * an optional per-user settings map that overrides the configured values. The string constants are
 * the keys of that map. They are also the keys of the maps built by getFactoryConfigColumnSetting,
 * which reports configured values, and by getListColumnConfigMap, which reports the values the
 * user sees.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkInternal;

public interface IListColumnConfig {
   String TEXT_ALIGN = "textAlign";
   String CONSTANT_VISIBLE = "visible";
   String LIST_FIELD_KEY = "listFieldKey";
   String CONSTANT_CAPTION = "caption";
   String CLASS = "class";
   String IS_HEADER_FIELD = "isHeaderField";
   String FIXED = "fixed";
   String ENTITY_CAPTION = "entityCaption";

   String getListFieldKey();

   LocaleString getCaption();

   /**
    * With no user settings, the configured value is returned; when a map is present, it must hold
    * "textAlign", or toString is called on null and fails.
    */
   default String getUserTextAlign() {
      return this.getUserConfigColumnSettings() == null ? this.getTextAlign() : this.getUserConfigColumnSettings().get("textAlign").toString();
   }

   /**
    * The stored value is parsed as an integer, so "0" gives 0, and a non-numeric value throws
    * NumberFormatException; the key must be present when the map is set.
    */
   default int getUserVisible() {
      return this.getUserConfigColumnSettings() == null ? this.getVisible() : Integer.parseInt(this.getUserConfigColumnSettings().get("visible").toString());
   }

   /**
    * Parsed with Boolean.parseBoolean, so only "true" in any letter case gives true, while "1" or
    * "yes" give false.
    */
   default boolean getUserFixed() {
      return this.getUserConfigColumnSettings() == null ? this.isFixed() : Boolean.parseBoolean(this.getUserConfigColumnSettings().get("fixed").toString());
   }

   @SdkInternal
   void setTextAlign(String textAlign);

   String getTextAlign();

   void setVisible(int visible);

   int getVisible();

   void setFixed(boolean fixed);

   boolean isFixed();

   @SdkInternal
   void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings);

   Map<String, Object> getUserConfigColumnSettings();

   /**
    * By default there are no sort settings, and the metadata is ignored.
    */
   default List<Map<String, Object>> getSortSetting(MainEntityType metadata) {
      return new ArrayList(0);
   }

   /**
    * Uses only the configured values and ignores user settings. "class" holds the implementing
    * Class object rather than a name, and null captions become "".
    */
   default Map<String, Object> getFactoryConfigColumnSetting() {
      Map<String, Object> listColumnMap = new HashMap(16);
      listColumnMap.put("listFieldKey", this.getListFieldKey());
      listColumnMap.put("caption", this.getCaption() != null ? this.getCaption().toString() : "");
      listColumnMap.put("textAlign", this.getTextAlign());
      listColumnMap.put("visible", this.getVisible());
      listColumnMap.put("fixed", this.isFixed());
      listColumnMap.put("class", this.getClass());
      listColumnMap.put("isHeaderField", this.isHeaderField());
      listColumnMap.put("entityCaption", this.getEntityCaption() != null ? this.getEntityCaption().getLocaleValue() : "");
      return listColumnMap;
   }

   @SdkInternal
   boolean isHeaderField();

   @SdkInternal
   LocaleString getEntityCaption();

   @Deprecated
   @SdkInternal
   default Map<String, Object> getListColumnConfigMap() {
      Map<String, Object> listColumnMap = new HashMap();
      listColumnMap.put("listFieldKey", this.getListFieldKey());
      listColumnMap.put("caption", this.getCaption() != null ? this.getCaption().toString() : "");
      listColumnMap.put("textAlign", this.getUserTextAlign());
      listColumnMap.put("visible", this.getUserVisible());
      listColumnMap.put("fixed", this.getUserFixed());
      listColumnMap.put("class", this.getClass());
      listColumnMap.put("isHeaderField", this.isHeaderField());
      listColumnMap.put("entityCaption", this.getEntityCaption() != null ? this.getEntityCaption().getLocaleValue() : "");
      return listColumnMap;
   }

   /**
    * Builds the same content as the deprecated no-argument form, with user overrides applied; the
    * default ignores the metadata.
    */
   default Map<String, Object> getListColumnConfigMap(MainEntityType metadata) {
      Map<String, Object> listColumnMap = new HashMap();
      listColumnMap.put("listFieldKey", this.getListFieldKey());
      listColumnMap.put("caption", this.getCaption() != null ? this.getCaption().toString() : "");
      listColumnMap.put("textAlign", this.getUserTextAlign());
      listColumnMap.put("visible", this.getUserVisible());
      listColumnMap.put("fixed", this.getUserFixed());
      listColumnMap.put("class", this.getClass());
      listColumnMap.put("isHeaderField", this.isHeaderField());
      listColumnMap.put("entityCaption", this.getEntityCaption() != null ? this.getEntityCaption().getLocaleValue() : "");
      return listColumnMap;
   }
}
