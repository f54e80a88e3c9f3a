// Stand-in for the platform's AddressUtil: turns one place suggestion of the map tips service (JSON) into the fields of an internal address.
package kd.bos.address.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class AddressUtil {

    private AddressUtil() {
    }

    /**
     * The place's region code ("adcode") becomes the admin division (as text), its name and street
     * address ("address") the detail address. Null when the place has no region code, as it cannot
     * be placed in the country's divisions. Called by name (reflection) from AddressEdit; the
     * country and format ids only say whose format the address is for (the caller adds both).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> convertMapAddress(String mapAddress, Long countryId, Long formatId)
            throws java.io.IOException {
        Map<String, Object> place = new ObjectMapper().readValue(mapAddress, Map.class);
        Object adcode = place.get("adcode");
        if (adcode == null || StringUtils.isBlank(adcode.toString())) {
            return null;
        }
        Map<String, Object> address = new HashMap<>();
        address.put("admindivision", adcode.toString());
        String detail = StringUtils.defaultString((String) place.get("name"));
        if (StringUtils.isNotBlank((String) place.get("address"))) {
            detail = detail + " " + place.get("address");
        }
        address.put("detailaddress", detail.trim());
        return address;
    }
}
