// Stand-in for the platform's FormatFactory: the formatter of a kind of value, and a user's FormatObject built from the user format IInteService holds.
package kd.bos.entity.format;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

public class FormatFactory {
    private FormatFactory() {
    }

    public static IFormat get(FormatTypes type) {
        switch (type) {
            case Currency:
                return new CurrencyFormat();
            default:
                throw new IllegalArgumentException("no formatter for " + type);
        }
    }

    /**
     * The user's sections "numberFormat", "currencyFormat", "timeFormat" (maps) and "dateFormat"
     * (a pattern) replace the defaults; missing or empty sections keep them.
     */
    public static FormatObject getFormat(long userId) {
        Map<String, Object> userFormat = ServiceFactory.getService(IInteService.class).getUserFormat(userId);
        FormatObject result = new FormatObject();
        if (userFormat == null) {
            return result;
        }
        NumberFormatObject number = section(userFormat, "numberFormat", NumberFormatObject.class);
        if (number != null) {
            result.setNumberFormat(number);
        }
        CurrencyFormatObject currency = section(userFormat, "currencyFormat", CurrencyFormatObject.class);
        if (currency != null) {
            result.setCurrencyFormat(currency);
        }
        TimeFormatObject time = section(userFormat, "timeFormat", TimeFormatObject.class);
        if (time != null) {
            result.setTimeFormat(time);
        }
        Object date = userFormat.get("dateFormat");
        if (date != null && !date.toString().isEmpty()) {
            result.setDateFormat(new DateFormatObject(date.toString()));
        }
        return result;
    }

    private static <T> T section(Map<String, Object> userFormat, String key, Class<T> type) {
        Object value = userFormat.get(key);
        if (!(value instanceof Map) || ((Map<?, ?>) value).isEmpty()) {
            return null;
        }
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(value), type);
    }
}
