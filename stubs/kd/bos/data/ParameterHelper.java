// Stand-in for the platform's ParameterHelper: list options (the list config's own options; no user's options are stored), bill parameters as BillParam, and lookup column settings.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.MobileListF7Config;
import kd.bos.entity.param.ShowColumn;
import kd.bos.param.ParameterReader;

public class ParameterHelper {
    private ParameterHelper() {
    }

    /**
     * The list config's options (a JSON object text, may be blank), overlaid with overrides when
     * given.
     */
    public static Map<String, Object> getListOptions(long userId, String formId, String configOptions,
            Map<String, Object> overrides) {
        Map<String, Object> result = new HashMap<>();
        if (configOptions != null && !configOptions.trim().isEmpty()) {
            result.putAll(JSON.parseObject(configOptions));
        }
        if (overrides != null) {
            result.putAll(overrides);
        }
        return result;
    }

    /**
     * The bill's parameters registered in ParameterReader; the mobile lookup list setting is read
     * from the "mobileListF7Config" parameter (a map or JSON text of MobileListF7Config) and is
     * switched off when absent.
     */
    public static BillParam getBillParam(String formId) {
        BillParam billParam = new BillParam();
        Object config = ParameterReader.loadBillParameterObjectFromCache(formId).get("mobileListF7Config");
        if (config instanceof MobileListF7Config) {
            billParam.setMobileListF7Config((MobileListF7Config) config);
        } else if (config instanceof Map) {
            billParam.setMobileListF7Config(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(config),
                    MobileListF7Config.class));
        } else if (config instanceof String && !((String) config).trim().isEmpty()) {
            billParam.setMobileListF7Config(SerializationUtils.fromJsonString((String) config, MobileListF7Config.class));
        }
        return billParam;
    }

    /** Appends a drop-down column to the setting; searched adds the field to the searched fields as well. */
    public static void addItem(FuzzySearch setting, String id, String caption, float width, boolean searched) {
        addItem(setting, id, caption, width, searched ? setting.getSearchFields().size() : -1,
                setting.getComboListFields().size(), true);
    }

    /**
     * Inserts a drop-down column at comboListIndex (clamped to the list) and, when searchIndex is
     * not negative, the field into the searched fields at searchIndex (clamped); a field already
     * searched is not added twice.
     */
    public static void addItem(FuzzySearch setting, String id, String caption, float width, int searchIndex,
            int comboListIndex, boolean preset) {
        int at = Math.max(0, Math.min(comboListIndex, setting.getComboListFields().size()));
        setting.getComboListFields().add(at, new ShowColumn(id, caption, width, preset));
        if (searchIndex >= 0 && !setting.getSearchFields().contains(id)) {
            int s = Math.min(searchIndex, setting.getSearchFields().size());
            setting.getSearchFields().add(s, id);
        }
    }
}
