// Stand-in for the platform's PrivacyCenterUtils: the privacy rules registered by the host (which fields of which entity are masked, by what strategy, who may decrypt them) and the masking of their values.
package kd.bos.dataentity.privacy;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.exception.KDException;

public class PrivacyCenterUtils {
    /** Values are shown as they are. */
    public static final String PLAINTEXT = "PLAINTEXT";
    /** Values are masked, and a user allowed to decrypt may click to see the plain text. */
    public static final String CLICKVIEW = "CLICKVIEW";
    /** Values are masked. */
    public static final String MASK = "MASK";

    /** "entity.field" (lower case) -> strategy. */
    private static final Map<String, String> strategies = new ConcurrentHashMap<>();
    /** "entity.field" (lower case) -> user ids allowed to see the plain text. */
    private static final Map<String, Set<Long>> decryptGrants = new ConcurrentHashMap<>();
    private static volatile boolean eyeSwitch;

    private static final IPrivacyCenterService SERVICE = () -> () -> eyeSwitch;

    /** Masks the field of the entity with the strategy (MASK or CLICKVIEW; PLAINTEXT removes the rule). */
    public static void registerDesensitizeField(String entityNumber, String fieldKey, String strategy) {
        String key = key(entityNumber, fieldKey);
        if (PLAINTEXT.equals(strategy)) {
            strategies.remove(key);
        } else {
            strategies.put(key, strategy);
        }
    }

    /** Lets the user see the plain text of the entity's field. */
    public static void grantDecrypt(String entityNumber, String fieldKey, long userId) {
        decryptGrants.computeIfAbsent(key(entityNumber, fieldKey), k -> ConcurrentHashMap.newKeySet()).add(userId);
    }

    /** Turns the eye button (plain-text toggle) on or off for the tenant. */
    public static void setEyeSwitch(boolean on) {
        eyeSwitch = on;
    }

    public static IPrivacyCenterService getService() {
        return SERVICE;
    }

    /** True when a masking rule is registered for the property's field of its entity. */
    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String scene, DynamicObject data) {
        return strategy(property, data) != null;
    }

    /** The strategy of the property's field: the registered one, PLAINTEXT when none is. */
    public static String getDesensitizeStrategy(IDataEntityProperty property, String scene, DynamicObject data) {
        String strategy = strategy(property, data);
        return strategy == null ? PLAINTEXT : strategy;
    }

    /**
     * The value as shown under the field's rule: masked text keeps its first and last character
     * and shows "*" for the rest ("13800001234" -> "1*********4"; two characters or fewer are all
     * "*"). Unmasked fields and null values are returned as given.
     */
    public static Object getDesensitizeValue(IDataEntityProperty property, String lang, String scene, DynamicObject data,
            Object value) {
        if (value == null || strategy(property, data) == null) {
            return value;
        }
        String text = value.toString();
        if (text.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            boolean keep = text.length() > 2 && (i == 0 || i == text.length() - 1);
            sb.append(keep ? text.charAt(i) : '*');
        }
        return sb.toString();
    }

    /** Refuses (KDException with the privacy error code) when the current user may not decrypt a masked field. */
    public static void checkDecryptPermission(IDataEntityProperty property, String scene, String terminal, DynamicObject data) {
        String key = entityKey(property, data);
        if (key == null || !strategies.containsKey(key)) {
            return;
        }
        RequestContext ctx = RequestContext.get();
        Set<Long> users = decryptGrants.get(key);
        if (ctx == null || ctx.getUserId() == null || users == null || !users.contains(ctx.getCurrUserId())) {
            throw new KDException(PrivacyDataConstant.ERRORCODE,
                    "No permission to view the plain text of " + property.getName() + ".");
        }
    }

    private static String strategy(IDataEntityProperty property, DynamicObject data) {
        String key = entityKey(property, data);
        return key == null ? null : strategies.get(key);
    }

    /** "entity.field" for the property: the entity is the top type holding it, else the data's type. */
    private static String entityKey(IDataEntityProperty property, DynamicObject data) {
        if (property == null) {
            return null;
        }
        IDataEntityType type = property.getParent();
        while (type != null && type.getParent() != null) {
            type = type.getParent();
        }
        String entity = type != null ? type.getName()
                : data != null && data.getDataEntityType() != null ? data.getDataEntityType().getName() : null;
        return entity == null ? null : key(entity, property.getName());
    }

    private static String key(String entityNumber, String fieldKey) {
        return (entityNumber + "." + fieldKey).toLowerCase();
    }
}
