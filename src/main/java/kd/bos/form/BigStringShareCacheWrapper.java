/*
 * Wraps another LocalMemoryCache so that long strings are stored once under a hash-derived key,
 * and each caller key holds only that key as a reference. putString either stores a value directly
 * or stores it behind a MurmurHash3 key. It falls back to a SHA-512 key when the Murmur slot
 * already holds different text. get follows any value starting with "H__" back to the stored text.
 * Caller keys and hash keys share the wrapped cache, and remove, contains and clear act on it
 * directly without following references.
 */
package kd.bos.form;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import kd.bos.cache.LocalMemoryCache;

import org.jetbrains.annotations.NotNull;

/**
 * 大字符串共享缓存包装：超长字符串按哈希键只存一份，原键中保存该哈希键作为引用。
 */
class BigStringShareCacheWrapper implements LocalMemoryCache {

  private static final Logger LOGGER = Logger.getLogger(BigStringShareCacheWrapper.class.getName());
  /**
   * 不超过此长度的字符串直接存储
   */
  private static final int SMALL_STRING_THRESHOLD = 1024;

  /**
   * Counted in chars, not bytes: each chunk of up to 8192 chars encodes to at most 24576 UTF-8
   * bytes, so each temporary array stays bounded.
   */
  private static final int CHUNK_SIZE = 8192; // 分块大小（可根据内存调整）
  /**
   * Both hash prefixes begin with PREFIX, which is what lets get recognise a stored hash key as a
   * reference.
   */
  private static final String MURMUR_PREFIX = "H__M3_";
  private static final String SHA512_PREFIX = "H__S5_";
  /**
   * 用值标记前缀，因为源字符串也可能使用这个前缀，在比较的时候还是要以真实元素为准
   */
  private static final String PREFIX = "H__";

  /**
   * Holds the caller's keys and the shared hash-keyed entries side by side in one key space.
   */
  @NotNull
  private final LocalMemoryCache _realCache;

  BigStringShareCacheWrapper(@NotNull LocalMemoryCache realCache) {
    _realCache = realCache;
  }

  @Override
  public void put(String key, Object value) {
    if (value instanceof String) {
      putString(key, (String) value);
    } else {
      _realCache.put(key, value);
    }
  }

  public void putString(String key, String input) {

    // A short string starting with "H__" still takes the hash path, because if it were stored
    // directly get would treat it as a reference. For example, put("k", "H__x") stores "H__x"
    // under an H__M3_ key and "k" points to that key, so get("k") returns "H__x".
    if (input.length() <= SMALL_STRING_THRESHOLD
        && !input.startsWith(PREFIX)) {
      _realCache.put(key, input);
      return;
    }

    // murmur3_128 yields 16 bytes, so the key is "H__M3_" followed by 32 hex digits.
    String murmurKey = toHex(MURMUR_PREFIX, hashStringMurmur(input));
    Object existingObj = _realCache.get(murmurKey);
    // A non-String value already in the slot counts as empty and gets overwritten.
    String existing = (existingObj instanceof String) ? (String) existingObj : null;
    if (existing == null) {
      // 插入 MurmurHash3，插入
      _realCache.put(murmurKey, input);
      _realCache.put(key, murmurKey);
    } else if (input.contentEquals(existing)) {
      // 重复使用
      _realCache.put(key, murmurKey);
    } else {
      // The Murmur slot holds other text, so the value goes under its SHA-512 key instead, which
      // is "H__S5_" plus 128 hex digits; that key is written without a lookup.
      LOGGER.warning("Collision detected for MurmurHash3: " + murmurKey
          + ", existing: " + existing
          + ", input: " + input);
      // 插入 SHA-512
      String sha512Key = toHex(SHA512_PREFIX, hashStringSha512(input));
      _realCache.put(sha512Key, input);
      _realCache.put(key, sha512Key);
    }
  }

  @Override
  public Object get(String key) {
    Object value = _realCache.get(key);
    // null and non-String values, including anything stored through the non-String branch of put,
    // are returned unchanged.
    if (!(value instanceof String)) {
      return value;
    }

    String str = (String) value;
    if (str.startsWith(PREFIX)) {
      // Returns null if the referenced hash-keyed entry has been removed.
      return _realCache.get(str);
    }

    // 是源字符串值
    return value;
  }

  private byte[] hashStringMurmur(String input) {
    // hashUnencodedChars hashes the UTF-16 chars without first encoding them to bytes.
    HashFunction hashFunction = Hashing.murmur3_128();
    // 按字符流式计算，避免直接转为字节数组
    return hashFunction.hashUnencodedChars(input).asBytes();
  }

  private byte[] hashStringSha512(String input) {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-512");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }

    // 按分块处理避免大字符串内存问题
    for (int offset = 0; offset < input.length(); offset += CHUNK_SIZE) {
      // Example: a 20000-char string is fed as [0,8192), [8192,16384) and [16384,20000).
      int end = Math.min(offset + CHUNK_SIZE, input.length());
      String chunk = input.substring(offset, end);
      byte[] chunkBytes = chunk.getBytes(StandardCharsets.UTF_8);
      digest.update(chunkBytes);
    }
    return digest.digest();
  }

  private String toHex(String prefix, byte[] bytes) {
    StringBuilder hexString = new StringBuilder(prefix.length() + 64);
    hexString.append(prefix);
    for (byte b : bytes) {
      // Masking makes the byte unsigned: -1 becomes 255, giving "ff", while 10 gives "a", which is
      // padded below to "0a".
      String hex = Integer.toHexString(0xff & b);
      if (hex.length() == 1) {
        hexString.append('0');
      }
      hexString.append(hex);
    }
    return hexString.toString();
  }

  // 以下方法为委托操作
  public Map<String, Object> get(String... keys) {
    // Returns an immutable empty map here, but a mutable HashMap otherwise.
    if (keys == null || keys.length == 0) {
      return Collections.emptyMap();
    }

    Map<String, Object> map = new HashMap<>();
    for (String key : keys) {
      // Each key goes through get, so references are resolved; missing keys map to null and
      // duplicate keys collapse into one entry.
      map.put(key, get(key));
    }
    return map;
  }

  @Override
  public void remove(String... keys) {
    // Only the given keys are removed; the hash-keyed entries they point to stay, since other keys
    // may still reference them.
    _realCache.remove(keys);
  }

  @Override
  public void removeMapFields(String key, String... fields) {
    _realCache.removeMapFields(key, fields);
  }

  @Override
  public boolean contains(String key) {
    // Also true for a reference key whose hash-keyed entry is gone, because the reference itself
    // is not followed.
    return _realCache.contains(key);
  }

  @Override
  public void clear() {
    _realCache.clear();
  }
}
