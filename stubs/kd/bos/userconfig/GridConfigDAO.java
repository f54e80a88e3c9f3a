// Stand-in for the platform's GridConfigDAO: the current user's column settings of an entry grid, kept as a JSON list of GridConfigurationRow in the user config store.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.userconfig.UserConfig;

public class GridConfigDAO {
    /** The user config key of a grid's column settings: "formId.entryId.gridconfig". */
    public static String buildUserConfigKey(String formId, String entryId) {
        return formId + "." + entryId + ".gridconfig";
    }

    /** The current user's stored rows of the grid; empty when none are stored. */
    public List<GridConfigurationRow> getGridConfig(String formId, String entryId) {
        UserConfig config = new UserConfigQuery().getUserConfig(buildUserConfigKey(formId, entryId),
                RequestContext.get().getCurrUserId());
        if (config.getSetting() == null || config.getSetting().trim().isEmpty()) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(config.getSetting(), GridConfigurationRow.class);
    }

    /** Stores the rows as the current user's settings of the grid. */
    public void saveGridConfig(String formId, String entryId, List<GridConfigurationRow> rows) {
        UserConfig config = new UserConfig();
        config.setKey(buildUserConfigKey(formId, entryId));
        config.setUserId(RequestContext.get().getCurrUserId());
        config.setSetting(SerializationUtils.toJsonString(rows));
        new UserConfigWriter().saveUserConfig(config, new StringBuilder());
    }

    /** Drops the current user's settings of the grid. */
    public void deleteGridConfig(String formId, String entryId) {
        new UserConfigWriter().deleteUserConfig(buildUserConfigKey(formId, entryId), RequestContext.get().getCurrUserId());
    }
}
