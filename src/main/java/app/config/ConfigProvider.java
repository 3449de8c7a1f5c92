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

    public final Map<String, Object> cache;
    public final PrefsStore prefs;

    public ConfigProvider(Context context) {
        this.context = context;
        cache = Collections.synchronizedMap(new HashMap<String, Object>());
        prefs = new PrefsStore(context);
    }

    public int getInt(String key, int defaultValuc) {
        if (cache.containsKey(key)) {
            defaultValuc = (int)cache.get(key);

        } else {
            if (prefs.prefs.contains(key)) {
                defaultValuc = prefs.prefs.getInt(key, defaultValuc);
                cache.put(key, defaultValuc);
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, key, String.valueOf(defaultValuc)));

            } else {
                if (key != null) {
                    try {
                        int identifier = context.getResources().getIdentifier(key, context.getString(io.zalvitra.message.R.string.DEF_TYPE_INTEGER), AppUtils.getAppPackageName(context));

                        if (identifier == 0) {
                            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_INTEGER_RESOURCE_VALUE, key, String.valueOf(defaultValuc)));

                        } else {
                            defaultValuc = context.getResources().getInteger(identifier);
                        }

                    } catch (Exception e) {
                        LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_INTEGER_RESOURCE_VALUE_EXCEPTION, key, String.valueOf(defaultValuc)));
                    }
                }

                cache.put(key, defaultValuc);
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, key, String.valueOf(defaultValuc)));
            }
        }

        return defaultValuc;
    }

    public String getString2(String key, String defaultValuc) {
        if (cache.containsKey(key)) {
            defaultValuc = (String)cache.get(key);
        } else {
            if (prefs.prefs.contains(key)) {
                defaultValuc = prefs.prefs.getString(key, defaultValuc);
                if (CryptoUtils.isEncoded(defaultValuc)) {
                    defaultValuc = CryptoUtils.decode(defaultValuc);
                }

                cache.put(key, defaultValuc);
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, key, defaultValuc));
            } else {
                if (key != null) {
                    try {
                        int identifier = context.getResources().getIdentifier(key, context.getString(io.zalvitra.message.R.string.DEF_TYPE_STRING), AppUtils.getAppPackageName(context));

                        if (identifier == 0) {
                            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_STRING_RESOURCE_VALUE, key, defaultValuc));
                        } else {
                            defaultValuc = context.getResources().getString(identifier);
                        }

                    } catch (Exception e) {
                        LoggerUtils.error(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_STRING_RESOURCE_VALUE_EXCEPTION, key, defaultValuc));
                    }
                }

                if (defaultValuc != null) {
                    if(!defaultValuc.isEmpty()) {
                        cache.put(key, defaultValuc);
                        LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, key, defaultValuc));
                    }
                }
            }
        }

        return defaultValuc;
    }

    public boolean getBoolean2(String key, boolean defaultValuc) {
        if (this.cache.containsKey(key)) {
            defaultValuc = (boolean)this.cache.get(key);
        } else if (this.prefs.prefs.contains(key)) {
            defaultValuc = this.prefs.prefs.getBoolean(key, defaultValuc);
            this.cache.put(key, defaultValuc);
            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, key, String.valueOf(defaultValuc)));
        } else {
            defaultValuc = this.getBooleanResource(key, defaultValuc);
            this.cache.put(key, defaultValuc);
            LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, key, String.valueOf(defaultValuc)));
        }

        return defaultValuc;
    }

    public boolean getBooleanResource(String key, boolean defaultValuc) {
        if (key == null) {
            return defaultValuc;
        }

        try {
            int identifier = context.getResources().getIdentifier(key, context.getString(io.zalvitra.message.R.string.DEF_TYPE_BOOL), AppUtils.getAppPackageName(context));

            if (identifier == 0) {
                LoggerUtils.debug(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_BOOLEAN_RESOURCE_VALUE, key, String.valueOf(defaultValuc)));
            } else {
                defaultValuc = context.getResources().getBoolean(identifier);
            }

        } catch (Exception e) {
            LoggerUtils.error(logTag, context.getString(io.zalvitra.message.R.string.TEMPORARY_CONFIG_PROVIDER_READ_BOOLEAN_RESOURCE_VALUE_EXCEPTION, key, String.valueOf(defaultValuc)));
        }

        return defaultValuc;
    }
}
