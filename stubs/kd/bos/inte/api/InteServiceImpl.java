// Stand-in for the platform's InteServiceImpl: answers from the user formats registered in it (no user form formats or user infos are registered: empty maps); committed addresses are kept in memory under new ids.
package kd.bos.inte.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.orm.ORM;

public class InteServiceImpl implements IInteService {
    private static final Map<Long, Map<String, Object>> userFormats = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> addresses = new ConcurrentHashMap<>();
    private static final String ADDRESS_ENTITY = "cts_address";
    private static final AtomicLong nextAddressId = new AtomicLong(1000000L);

    public static void putUserFormat(long userId, Map<String, Object> format) {
        userFormats.put(userId, format);
    }

    @Override
    public Map<String, Object> getUserFormat(long userId) {
        return new HashMap<>(userFormats.getOrDefault(userId, new HashMap<>()));
    }

    @Override
    public Map<String, Object> getUserFormFormat(long userId) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getUserInfo(long userId) {
        return new HashMap<>();
    }

    /** A copy of the committed address with this id, or null. */
    public static Map<String, Object> getAddress(long id) {
        Map<String, Object> address = addresses.get(id);
        return address == null ? null : new HashMap<>(address);
    }

    /**
     * The same address (equal maps) keeps the id it was first stored under. A new address is also
     * saved through the ORM as a record of the address basedata (cts_address) when that entity
     * type is registered: its id, and each of its properties named like an address key.
     */
    @Override
    public AddressCommitResult commitAddressInfo(Map<String, Object> address) {
        if (address == null || !(address.get("admindivision") instanceof Long)) {
            return new AddressCommitResult(false, null);
        }
        synchronized (addresses) {
            for (Map.Entry<Long, Map<String, Object>> e : addresses.entrySet()) {
                if (e.getValue().equals(address)) {
                    return new AddressCommitResult(true, e.getKey());
                }
            }
            long id = nextAddressId.incrementAndGet();
            addresses.put(id, new HashMap<>(address));
            saveRecord(id, address);
            return new AddressCommitResult(true, id);
        }
    }

    private static void saveRecord(long id, Map<String, Object> address) {
        MainEntityType type;
        try {
            type = EntityMetadataCache.getDataEntityType(ADDRESS_ENTITY);
        } catch (KDException e) {
            return;
        }
        DynamicObject record = new DynamicObject(type);
        record.set(type.getPrimaryKey().getName(), id);
        for (Map.Entry<String, Object> e : address.entrySet()) {
            if (record.containsProperty(e.getKey())) {
                record.set(e.getKey(), e.getValue());
            }
        }
        ORM.create().save(record);
    }
}
