// Stand-in for the platform's IInteService: a user's format settings and locale info, and the store of committed addresses.
package kd.bos.inte.api;

import java.util.Map;

import kd.bos.inte.api.address.AddressCommitResult;

public interface IInteService {
    Map<String, Object> getUserFormFormat(long userId);

    Map<String, Object> getUserInfo(long userId);

    Map<String, Object> getUserFormat(long userId);

    /** Stores an address (keys such as "country", "admindivision"); refused without a Long admindivision. */
    AddressCommitResult commitAddressInfo(Map<String, Object> address);
}
