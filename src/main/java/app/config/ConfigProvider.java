/*
 * Resolves integer, string and boolean settings by key through three layers: an in-memory map,
 * then the shared preferences held by PrefsStore, then an app resource with the same name, and
 * finally the caller's default. Each getter stores what it resolved in the map, so later calls for
 * that key skip preferences and resources. Because cached entries are returned first, a preference
 * changed after a key's first read is not seen until its map entry is removed. The map is
 * synchronized, so one instance can be shared between threads.
 */
package app.config;

import app.net.requests.CryptoUtils;
import app.util.AppUtils;

import android.content.Context;

import io.zalvitra.message.utils.LoggerUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigProvider {

    public static final String logTag = LoggerUtils.getTag(ConfigProvider.class);
    public final Context context;

    /**
     * Holds values of mixed types under one key space; getters cast on read, so reading a key as
     * an int after it was cached as a String throws ClassCastException.
     */
    public final Map<String, Object> cache;
    public final PrefsStore prefs;

    public ConfigProvider(Context context) {
        this.context = context;
        cache = Collections.synchronizedMap(new HashMap<String, Object>());
        prefs = new PrefsStore(context);
    }

    public int getInt(String key, int defaultValue) {
        if (cache.containsKey(key)) {
            // Unboxes the cached Integer; the caller's default is ignored once a key is cached.
            defaultValue = (int)cache.get(key);

        } else {
            if (prefs.prefs.contains(key)) {
                defaultValue = prefs.prefs.getInt(key, defaultValue);
                cache.put(key, defaultValue);
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, key, String.valueOf(defaultValue)));

            } else {
                if (key != null) {
                    try {
                        int identifier = context.getResources().getIdentifier(key, context.getString(io.zalvitra.message.R.string.DEF_TYPE_INTEGER), AppUtils.getAppPackageName(context));

                        // getIdentifier returns 0 when no integer resource of that name exists, so
                        // the default is kept.
                        if (identifier == 0) {
                            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_INTEGER_RESOURCE_VALUE, key, String.valueOf(defaultValue)));

                        } else {
                            defaultValue = context.getResources().getInteger(identifier);
                        }

                    } catch (Exception e) {
                        LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_INTEGER_RESOURCE_VALUE_EXCEPTION, key, String.valueOf(defaultValue)));
                    }
                }

                // The default is cached even when no resource was found, so the first default
                // sticks: getInt("x", 5) with nothing stored caches 5, and a later getInt("x", 9)
                // returns 5.
                cache.put(key, defaultValue);
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, key, String.valueOf(defaultValue)));
            }
        }

        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        if (cache.containsKey(key)) {
            defaultValue = (String)cache.get(key);
        } else {
            if (prefs.prefs.contains(key)) {
                defaultValue = prefs.prefs.getString(key, defaultValue);
                // Encoded preference strings are decoded before caching, so the cache and the
                // caller only see plain text.
                if (CryptoUtils.isEncoded(defaultValue)) {
                    defaultValue = CryptoUtils.decode(defaultValue);
                }

                cache.put(key, defaultValue);
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, key, defaultValue));
            } else {
                if (key != null) {
                    try {
                        int identifier = context.getResources().getIdentifier(key, context.getString(io.zalvitra.message.R.string.DEF_TYPE_STRING), AppUtils.getAppPackageName(context));

                        if (identifier == 0) {
                            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_STRING_RESOURCE_VALUE, key, defaultValue));
                        } else {
                            defaultValue = context.getResources().getString(identifier);
                        }

                    } catch (Exception e) {
                        LoggerUtils.error(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_STRING_RESOURCE_VALUE_EXCEPTION, key, defaultValue));
                    }
                }

                // Null and empty results are not cached, so such keys repeat the preference and
                // resource lookup on every call, and a later call with a different default can
                // still return that default.
                if (defaultValue != null) {
                    if(!defaultValue.isEmpty()) {
                        cache.put(key, defaultValue);
                        LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, key, defaultValue));
                    }
                }
            }
        }

        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (this.cache.containsKey(key)) {
            defaultValue = (boolean)this.cache.get(key);
        } else if (this.prefs.prefs.contains(key)) {
            defaultValue = this.prefs.prefs.getBoolean(key, defaultValue);
            this.cache.put(key, defaultValue);
            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, key, String.valueOf(defaultValue)));
        } else {
            // Unlike getString, a boolean default is always cached, with the same
            // first-default-sticks effect as getInt.
            defaultValue = this.getBooleanResource(key, defaultValue);
            this.cache.put(key, defaultValue);
            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, key, String.valueOf(defaultValue)));
        }

        return defaultValue;
    }

    /**
     * Looks up only a bool resource, bypassing cache and preferences; a null key, a missing
     * resource or any exception returns the given default.
     */
    public boolean getBooleanResource(String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }

        try {
            int identifier = context.getResources().getIdentifier(key, context.getString(io.zalvitra.message.R.string.DEF_TYPE_BOOL), AppUtils.getAppPackageName(context));

            if (identifier == 0) {
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_BOOLEAN_RESOURCE_VALUE, key, String.valueOf(defaultValue)));
            } else {
                defaultValue = context.getResources().getBoolean(identifier);
            }

        } catch (Exception e) {
            LoggerUtils.error(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_BOOLEAN_RESOURCE_VALUE_EXCEPTION, key, String.valueOf(defaultValue)));
        }

        return defaultValue;
    }
}
