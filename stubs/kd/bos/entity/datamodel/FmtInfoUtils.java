// Stand-in for the platform's FmtInfoUtils: the main currency's display format, held in memory (empty until the host sets it).
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class FmtInfoUtils {
    private static final Map<String, Object> mainCurrencyFmt = new HashMap<>();

    public static synchronized Map<String, Object> getMainCurrencyFmt() {
        return new HashMap<>(mainCurrencyFmt);
    }

    public static synchronized void setMainCurrencyFmt(Map<String, Object> fmt) {
        mainCurrencyFmt.clear();
        mainCurrencyFmt.putAll(fmt);
    }
}
