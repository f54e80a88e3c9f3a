/*
 * Keeps notification form info as JSON strings in one shared distributed cache, where an
 * account-and-user cache type groups one entry per notification, and a separate per-account entry
 * can also hold it by notification id. Every write expires after 8 hours. getNotificationFormInfo
 * reads the per-id entry first and falls back to the current user's entry. Every key is built from
 * RequestContext.get(), so all methods need a request context to be set.
 */
package kd.bos.notification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 系统消息公共类,获取系统消息使用，<br>
 * 用于判断当前用户是否存在已经存在系统消息.
 */
@ScriptDeprecated
@SdkPublic
public class NotificationClientCache {

	/**
	 * Region name passed to the cache factory; every method below shares this one region.
	 */
	private static final String CACHE_DISTRIBUTESESSION = "bos_form_core";

	private static final String CACHE_TYPE = "notification";

	private static final String NOTIFICATION_INFO = "notificationinfo";

	// 格式[CACHE_TYPE].[accountId].msgid.[notificationId]
	private static final String MSGID_CACHE_FORMAT = "%s.%s.msgid.%s";

	/**
	 * One static cache instance, created when the class loads and used by every method.
	 */
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
			CACHE_DISTRIBUTESESSION, new DistributeCacheHAPolicy(true, true));

	// 格式[CACHE_TYPE].[accountId].[userId]，userId为空时取当前用户
	private static String buildCacheType(String userId) {
		// A null userId means the current user, so an account "a1" and current user "u9" give the
		// type "notification.a1.u9".
		return String.format("%s.%s.%s", CACHE_TYPE, RequestContext.get().getAccountId(),
				userId == null ? RequestContext.get().getUserId() : userId);
	}

	private static String buildCacheKey(String notificationId, String key) {
		// Key inside a user's type, so notification "n1" becomes "n1.notificationinfo"; every
		// per-user entry uses this suffix.
		return String.format("%s.%s", notificationId, key);
	}

	/**
	 * 清除当前用户的所有消息
	 */
	public static void clearCache() {
		String type = buildCacheType(null);
		// Drops the whole type, meaning every notification of the current user in this account;
		// entries written by putNotificationFormInfoById are under other types and stay.
		cache.remove(type);
	}

	/**
	 * 
	 * 移除消息
	 * 
	 * @param userId
	 * @param notificationId
	 */
	public static void removeNotification(String userId, String notificationId) {
		String type = buildCacheType(userId);
		// Removes only this notification's entry under the user's type; other notifications of the
		// same user stay cached.
		cache.remove(type, new String[] { buildCacheKey(notificationId, NOTIFICATION_INFO) });
	}

	/**
	 * 将当前消息缓存到缓存中
	 * 
	 * @param userId
	 * @param notificationId
	 * @param notificationFormInfo
	 */
	public static void putNotificationFormInfo(String userId, String notificationId,
			NotificationFormInfo notificationFormInfo) {
		String type = buildCacheType(userId);
		String key = buildCacheKey(notificationId, NOTIFICATION_INFO);
		String notificationInfoJson = SerializationUtils.toJsonString(notificationFormInfo);
		// Writing the same notification id again for the same user replaces the entry and starts a
		// new 8-hour expiry.
		cache.put(type, key, notificationInfoJson, 8, TimeUnit.HOURS);
	}

	/**
	 * 将当前消息按消息id缓存到缓存中
	 *
	 * @param notificationId
	 * @param notificationFormInfo
	 */
	public static void putNotificationFormInfoById(String notificationId, NotificationFormInfo notificationFormInfo) {
		// This type has no user part, so any user in the same account can read the entry via
		// getNotificationFormInfo.
		String type = String.format(MSGID_CACHE_FORMAT, CACHE_TYPE, RequestContext.get().getAccountId(),
				notificationId);
		String notificationInfoJson = SerializationUtils.toJsonString(notificationFormInfo);
		cache.put(type, notificationInfoJson, 8, TimeUnit.HOURS);
	}

	/**
	 * 根据id获取消息
	 * @param notificationId
	 * @return
	 */
	private static String getNotificationFormInfoById(String notificationId) {
		String type = String.format(MSGID_CACHE_FORMAT, CACHE_TYPE, RequestContext.get().getAccountId(),
				notificationId);
		// Returns the raw JSON string; getNotificationFormInfo turns it into an object.
		return (String) cache.get(type);
	}

	/**
	 * 从缓存中取得消息
	 * @param notificationId
	 * @return
	 */
	public static NotificationFormInfo getNotificationFormInfo(String notificationId) {
		// 优先按消息id取，取不到再按当前用户取
		String notificationInfoStr = getNotificationFormInfoById(notificationId);
		// A blank or missing per-id entry falls back to the current user's entry, not to any other
		// user's.
		if (StringUtils.isBlank(notificationInfoStr)) {
			String type = buildCacheType(null);
			String key = buildCacheKey(notificationId, NOTIFICATION_INFO);
			notificationInfoStr = cache.get(type, key);
		}
		// Neither place held the notification, so callers get null rather than an empty object.
		if (StringUtils.isBlank(notificationInfoStr)) {
			return null;
		}
		return SerializationUtils.fromJsonString(notificationInfoStr, NotificationFormInfo.class);
	}

	/**
	 * 当前用户该应用下所有的业务消息消息
	 * 
	 * @param userId
	 * @return List<NotificationFormInfo>
	 */
	public static List<NotificationFormInfo> getUserAllNotificationFormInfos(String userId) {
		List<NotificationFormInfo> notificationFormInfoList = new ArrayList<>(16);
		String type = buildCacheType(userId);
		// The keys (such as "n1.notificationinfo") are ignored; only the stored JSON values become
		// list items.
		Map<String, String> all = cache.getAll(type);
		Iterator<Map.Entry<String, String>> iterator = all.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			String value = next.getValue();
			String notificationInfoStr = value;
			// Blank values are skipped instead of being turned into empty objects.
			if (StringUtils.isNotBlank(notificationInfoStr)) {
				notificationFormInfoList.add(SerializationUtils.fromJsonString(notificationInfoStr,
						NotificationFormInfo.class));
			}
		}
		return notificationFormInfoList;
	}

}
