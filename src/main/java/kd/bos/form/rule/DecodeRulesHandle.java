/*
 * Rewrites rule text inside designer metadata, which arrives as nested maps and lists, and
 * replaces the values in place. The Description, PreDescription and PreCondition fields of each
 * rule, and the Description and Expression of each action, go through parseContent, which strips a
 * fixed header. The public entry points differ only in where they find the "Items" list. toDecode
 * recurses into mobile and list sub-metadata and passes Rules and ClientRules to
 * decodeRulesDescription, which passes TrueActions and FalseActions to decodeActionRules. A
 * separate RSA path keeps one key pair per account in a distributed cache: getRsaPublicKey must
 * create it before decryptRsaContent can find the private key.
 */
package kd.bos.form.rule;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.encrypt.impl.RSAEncrypterUtil;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.ProFormDesigner;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;

/**
 *
 * @Description: 形态中规则等脚本内容解密，统一处理入口
 */
public final class DecodeRulesHandle {

    /**
     * Marker prefix that parseContent removes from the front of a text value; values without it
     * are returned unchanged.
     */
    private static final String ENCODE_HEADER_AES = "&#kdencrypt#&";

    /**
     * Marker placed before every RSA-encrypted Base64 segment. decryptRsaContent splits on it, so
     * it must not appear inside a segment, and Base64 text never contains '&' or '#'.
     */
    private static final String ENCODE_HEADER_RSA = "&#kdrsaencrypt#&";

    /**
     * Suffixes for the cache keys; getPublicCacheKey and getPrivateCacheKey prefix them with the
     * account id, so each account has its own pair.
     */
    private static final String PUBLIC_KEY = "Rsa:publicKey";
    private static final String PRIVATE_KEY = "Rsa:privateKey";

    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * The same transformation is used for encrypt and decrypt. With OAEP, each ciphertext block
     * decrypts to at most a fixed number of bytes, which is why content is handled in separate
     * segments.
     */
    private static final String RSA_ECB_OAEP_PADDING = "RSA/ECB/OAEPPadding";

    /**
     * System property that overrides the key-pair cache lifetime. Its value must parse as an int,
     * or Integer.parseInt throws in getRsaPublicKey.
     */
    private static final String DEFAULT_TIMEOUT_KEY = "redis.genKeyPair.defaulttimeout";

    private DecodeRulesHandle(){}

    @Deprecated
    public static void decodeRules(String propertyName, Map<String,Object> param){
        // Only the two rule properties are rewritten; param is left untouched for any other
        // property name.
        if("Rules".equals(propertyName) || "ClientRules".equals(propertyName)){
            List<Map<String, Object>> ruleList = (List<Map<String,Object>>)param.get("value");
            List<Object> actionList = new ArrayList<>(10);
            if(CollectionUtils.isEmpty(ruleList)){
                return;
            }
            for (Map<String, Object> map : ruleList) {
                if(StringUtils.isNotBlank(map.get("Description"))){
                    map.put("Description",parseContent(String.valueOf(map.get("Description"))));
                }
                if(StringUtils.isNotBlank(map.get("PreDescription"))){
                    map.put("PreDescription",parseContent(String.valueOf(map
                                    .get("PreDescription"))));
                }
                if(StringUtils.isNotBlank(map.get("PreCondition"))){
                    map.put("PreCondition",parseContent(String.valueOf(map.get("PreCondition"))));
                }
                // Either entry may be null when a rule has no branch actions; decodeActionRules
                // skips null.
                actionList.add(map.get("TrueActions"));
                actionList.add(map.get("FalseActions"));

            }
            if(CollectionUtils.isEmpty(actionList)){
                return;
            }
            for (Object action : actionList) {
                decodeActionRules(action);
            }
        }
    }

    @Deprecated
    public static void decodeRules(Map<String, Object> value, FormDesigner control){
        // For a plain designer the three metadata maps sit directly under value.
        Map<String, Object> formmeta = (Map<String, Object>) value.get("formmeta");
        Map<String, Object> entitymeta = (Map<String, Object>) value.get("entitymeta");
        Map<String, Object> listmeta = (Map<String, Object>) value.get("listmeta");
        if(formmeta != null){
            // A ProFormDesigner nests one more level. entitymeta is read from the outer formmeta
            // before formmeta is replaced, because after that reassignment the outer map is no
            // longer reachable.
            if(control instanceof ProFormDesigner){
                entitymeta = (Map<String, Object>) formmeta.get("entitymeta");
                formmeta = (Map<String, Object>) formmeta.get("formmeta");
            }
            toDecode(formmeta);
        }
        if(entitymeta != null) {
            toDecode(entitymeta);
        }
        if(listmeta != null){
            // The nested layout also wraps list metadata in its own "formmeta" entry.
            if(control instanceof ProFormDesigner){
                listmeta = (Map<String, Object>) listmeta.get("formmeta");
            }
            toDecode(listmeta);
        }
    }

    @Deprecated
    public static void decodeRules(Map<String, Object> value){
        // toDecode accepts null, so a missing "entitymeta" leaves value unchanged.
        Map<String, Object> entitymeta = (Map<String, Object>) value.get("entitymeta");
        toDecode(entitymeta);
    }

    @Deprecated
    public static void decodeActionRules(Object actions){
        if(actions != null){
            // The unchecked cast throws ClassCastException if the value is not a List.
            List<Map<String,Object>> list = (List<Map<String, Object>>) actions;
            if(CollectionUtils.isEmpty(list)){
                return;
            }
            for (Map<String, Object> stringObjectMap : list) {
                Object description = stringObjectMap.get("Description");
                Object expression = stringObjectMap.get("Expression");
                if(StringUtils.isNotBlank(description)){
                    stringObjectMap.put("Description",parseContent(String.valueOf(description)));
                }
                // Only string expressions are rewritten; structured expressions are left as they
                // are.
                if(expression instanceof String && StringUtils.isNotBlank(expression)){
                    stringObjectMap.put("Expression",parseContent(String.valueOf(expression)));
                }
            }
        }

    }

    @Deprecated
    public static void toDecode(Map<String, Object> metaData) {
        if(metaData != null){
            // The "Items" list holds one map per metadata element. Each element may carry its own
            // rules and sub-metadata, and null entries are skipped below.
            List<Map<String,Object>> metaList = (List<Map<String, Object>>) metaData.get("Items");
            if(CollectionUtils.isEmpty(metaList)){
                return;
            }
            for (Map<String, Object> ruleMap : metaList) {
                if(ruleMap != null){
                    Object rules = ruleMap.get("Rules");
                    decodeRulesDescription(rules);
                    Object clientRules = ruleMap.get("ClientRules");
                    decodeRulesDescription(clientRules);
                    // Recursion depth follows the nesting of MobListMeta, MobMeta and ListMeta;
                    // each nested map is walked through its own "Items".
                    Map<String, Object> mobListMeta = (Map<String, Object>) ruleMap.get("MobListMeta");
                    toDecode(mobListMeta);
                    Map<String, Object> mobMeta = (Map<String, Object>) ruleMap.get("MobMeta");
                    toDecode(mobMeta);
                    Map<String, Object> listMeta = (Map<String, Object>) ruleMap.get("ListMeta");
                    toDecode(listMeta);
                }
            }
        }
    }

    @Deprecated
    public static void decodeRulesDescription(Object rules){
        if(rules != null){
            List<Map<String,Object>> list = (List<Map<String, Object>>) rules;
            List<Object> actionList = new ArrayList<>(10);
            if(CollectionUtils.isEmpty(list)){
                return;
            }
            for (Map<String, Object> map : list) {
                if(StringUtils.isNotBlank(map.get("Description"))){
                    map.put("Description",parseContent(String.valueOf(map.get("Description"))));
                }
                if(StringUtils.isNotBlank(map.get("PreDescription"))){
                    map.put("PreDescription",parseContent(String.valueOf(map
                                    .get("PreDescription"))));
                }
                if(StringUtils.isNotBlank(map.get("PreCondition"))){
                    map.put("PreCondition",parseContent(String.valueOf(map.get("PreCondition"))));
                }
                Object trueActions = map.get("TrueActions");
                actionList.add(trueActions);
                Object falseActions = map.get("FalseActions");
                actionList.add(falseActions);
            }

            if(CollectionUtils.isEmpty(actionList)){
                return;
            }
            for (Object action : actionList) {
                decodeActionRules(action);
            }
        }
    }

    @Deprecated
    public static Object decodeVaue(String key,Object value){
        if("textareafield".equals(key) || "conditiondescript".equals(key) || "description"
            .equals(key)){
            return parseContent(value);
        }
        return value;
    }

    @Deprecated
    public static Object parseContent(Object content){
        // Non-strings, blank strings and strings without the header come back unchanged, so
        // calling this twice on a value is harmless.
        if(content instanceof String && StringUtils.isNotBlank(content) && content.toString().startsWith
                (ENCODE_HEADER_AES)){
            // replaceFirst takes a regex, but the header has no regex metacharacters, so it is
            // matched literally. For example, "&#kdencrypt#&abc" yields "abc".
            content = content.toString().replaceFirst(ENCODE_HEADER_AES,"");
            return content;
        }
        return content;
    }

    /** RSA 分片解密，按加密头分段，逐段解密后拼接 */
    public static Object decryptRsaContent(Object content) {
        // Content without the RSA header is returned as is, so plain text can pass through this
        // method too.
        if (content instanceof String && StringUtils.isNotBlank(content)
                && content.toString().startsWith(ENCODE_HEADER_RSA)) {
            //解密后返回
            DistributeSessionlessCache cache = getCache();
            Log logger = getLogger();
            // The private key is only in the cache if getRsaPublicKey stored it for the same
            // account within the timeout. Otherwise this throws a KDException.
            String privateKeyString = (String)cache.get(getPrivateCacheKey());
            if (StringUtils.isBlank(privateKeyString)) {
                logger.warn("从缓存中获取RSA私钥失败，私钥为空！");
                throw new KDException(BosErrorCode.nullError,ResManager.loadKDString("获取RSA私钥失败，私钥为空！", "DecodeRulesHandle_0", BOS_FORM_METADATA));
            }
            PrivateKey privateKey = null;
            try {
                privateKey = RSAEncrypterUtil.getPrivateKey(privateKeyString);
            } catch (Exception e) {
                logger.warn("获取私钥实例失败！");
                throw new KDException(BosErrorCode.paramError,
                        ResManager.loadKDString("获取私钥实例失败！", "DecodeRulesHandle_4", BOS_FORM_METADATA));
            }
            StringBuilder contentBuilder = new StringBuilder();
            // The content starts with the header, so element 0 is always empty. For example,
            // H+"aaa"+H+"bbb" splits into ["", "aaa", "bbb"], and segments 1 and 2 are decrypted
            // and concatenated in order.
            String[] contentArray = content.toString().split(ENCODE_HEADER_RSA);

            // Each segment is decrypted on its own, and the plaintext pieces are joined with no
            // separator. A bad segment throws and stops the whole call, so nothing partial is
            // returned.
            for (int i = 1; i < contentArray.length; i++) {
                contentBuilder.append(decryptBase64String(contentArray[i], privateKey));
            }

            return contentBuilder.toString();
        }

        return content;
    }

    private static String decryptBase64String(String content, PrivateKey privateKey) {
        // Invalid Base64 throws IllegalArgumentException, which is not turned into a KDException
        // here.
        byte[] decode = Base64.getDecoder().decode(content);
        // Bytes are decoded with the platform default charset, the same one encryptString uses
        // through getBytes().
        return new String(decrypt(decode, privateKey));
    }

    private static byte[] decrypt(byte[] content, PrivateKey privateKey) {
        Log logger = getLogger();
        Cipher cipher = null;
        byte[] bytes = null;
        try {
            // A new Cipher is created on every call, so no cipher state is shared between threads.
            cipher = Cipher.getInstance(RSA_ECB_OAEP_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            bytes = cipher.doFinal(content);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            logger.error("RSA解密内容失败！", e);
            throw new KDException(BosErrorCode.bOS,ResManager.loadKDString("RSA解密内容失败！", "DecodeRulesHandle_1", BOS_FORM_METADATA));
        }

        return bytes;
    }

    private static byte[] encrypt(byte[] content, PublicKey publicKey) {
        Log logger = getLogger();
        Cipher cipher = null;
        byte[] bytes = null;
        try {
            cipher = Cipher.getInstance(RSA_ECB_OAEP_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bytes = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            logger.error("RSA加密内容失败！");
            throw new KDException(BosErrorCode.bOS,ResManager.loadKDString("RSA加密内容失败！", "DecodeRulesHandle_2", BOS_FORM_METADATA));
        }

        return bytes;
    }

    private static String encryptString(String content, PublicKey publicKey) {
        byte[] encrypt = encrypt(content.getBytes(), publicKey);
        return Base64.getEncoder().encodeToString(encrypt);
    }

    /** 获取公钥，秘钥对默认有效期1天，每个租户1对，缓存中获取返回 */
    public static String getRsaPublicKey() {
        return getRsaPublicKey(false);
    }

    /** 获取公钥，秘钥对默认有效期1天，每个租户1对，缓存中获取返回 */
    public static String getRsaPublicKey(boolean isForceGet) {
        DistributeSessionlessCache cache = getCache();
        String publicKeyString = (String)cache.get(getPublicCacheKey());

        // The default of 86400 is passed as the cache timeout for both keys when the property is
        // unset.
        String timeout = System.getProperty(DEFAULT_TIMEOUT_KEY, String.valueOf(86400));
        // The key pair is regenerated when the public key is missing or expired, or when the
        // caller forces it. Forcing replaces both keys, so content encrypted with the old public
        // key can no longer be decrypted.
        if (StringUtils.isBlank(publicKeyString) || isForceGet) {
            // The key length is fixed at 2048 bits, which sets the largest plaintext one OAEP
            // segment can carry.
            KeyPair keyPair = genKeyPair(2048, isForceGet);
            // A null pair means the lock was not acquired, generation failed, or the cache was
            // already filled under the lock; in each case the caller gets whatever the cache holds now.
            if (null != keyPair){
                PublicKey aPublic = keyPair.getPublic();
                publicKeyString = Base64.getEncoder().encodeToString(aPublic.getEncoded());
                PrivateKey aPrivate = keyPair.getPrivate();
                String privateKeyString = Base64.getEncoder().encodeToString(aPrivate.getEncoded());
                // Both keys are written with the same timeout, so they normally expire together.
                cache.put(getPublicCacheKey(), publicKeyString, Integer.parseInt(timeout));
                cache.put(getPrivateCacheKey(), privateKeyString, Integer.parseInt(timeout));
            } else{
                 publicKeyString = (String)cache.get(getPublicCacheKey());
            }
        }
        return publicKeyString;
    }

    private static String getPublicCacheKey(){
        // The account id scopes the key, so different accounts never share a pair.
        return CacheKeyUtil.getAcctId()+ "." + PUBLIC_KEY;
    }

    private static String getPrivateCacheKey(){
        return CacheKeyUtil.getAcctId()+ "." + PRIVATE_KEY;
    }

    private static KeyPair genKeyPair(int keyLength, boolean isForceGet) {
        Log logger = getLogger();
        // The lock name is fixed, so only one generation runs at a time across all accounts and
        // nodes.
        DLock lock = DLock.create("genKeyPairLock");
        // tryLock does not wait; a caller that loses the race gets no pair.
        boolean tryLock = lock.tryLock();
        KeyPair keyPair = null;
        try {
            if (tryLock) {
                // The cache is checked again after the lock is taken, so a pair stored by a
                // concurrent caller is not overwritten unless generation is forced.
                String publicKeyString = (String)getCache().get(getPublicCacheKey());
                if (StringUtils.isBlank(publicKeyString) || isForceGet){
                    keyPair = RSAEncrypterUtil.genKeyPair(keyLength);
                }
            } else{
                logger.warn("获取分布式锁失败！");
                keyPair = null;
            }
        } catch (Exception e) {
            // Generation errors are logged and turned into a null return instead of being
            // rethrown.
            logger.error("生成RSA密钥对失败！", e);
            return null;
        }finally {
            // The lock is released on every exit path, including the early return after an
            // exception.
            lock.unlock();
        }

        return keyPair;
    }

    private static DistributeSessionlessCache getCache() {
        // The cache region name is fixed, so the public and private keys live in the same region,
        // separated by their key strings.
        return CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("DecodeRulesHandle", new DistributeCacheHAPolicy());
    }

    private static Log getLogger() {
        return LogFactory.getLog(DecodeRulesHandle.class);
    }
}
