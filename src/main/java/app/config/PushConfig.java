package app.config;

import app.util.AppUtils;

import android.content.Context;

import io.zalvitra.message.R;
import io.zalvitra.message.utils.LoggerUtils;

/**
 * Configuration values for push processing.
 */
public class PushConfig extends ConfigProvider {

    public static final String logTag = LoggerUtils.getTag(PushConfig.class);

    /**
     * Constructor.
     */
    public PushConfig(Context context) {
        super(context);
    }

    /**
     * Get API key value.
     *
     * @return API key value
     */
    public String getApiKey() {
        String key = context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY);
        return getString(key, "");
    }

    /**
     * Get the SDK API server's base address.
     *
     * @return server base address
     */
    public String getServerUrl() {
        String key = context.getString(R.string.KEY_VARIABLE_ZALVITRA_SERVER_URL);
        return getString(key, "https://api.zalvitra.example");
    }

    /**
     * Get the value for whether to process deep links.
     *
     * @return deep link processing availability value
     */
    public boolean isDeepLinkHandlingEnabled() {
        String key = context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS);
        return getBoolean(key, true);
    }

    /**
     * Get the value for whether to process the move activity.
     *
     * @return move activity processing availability value
     */
    public boolean isMoveActivityEnabled() {
        String key = context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_ENABLED);
        return getBoolean(key, true);
    }

    /**
     * Get move activity class name.
     *
     * @return move activity class name
     */
    public String getMoveActivityClassName() {
        String key = context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_CLASS_NAME);
        return getString(key, "");
    }

    /**
     * The icon size type.
     */
    public enum IconSize {large, small}

    /**
     * Get the notification icon resource ID.
     *
     * @param iconSize icon resource type
     * @return icon resource ID (0 if does not exist)
     */
    public final int getIconResId(IconSize iconSize) {
        String iconNameKey;
        if (iconSize.equals(IconSize.large)) {
            iconNameKey = context.getString(R.string.KEY_VARIABLE_PUSH_LARGE_NOTIFICATION_ICON);
        } else {
            iconNameKey = context.getString(R.string.KEY_VARIABLE_PUSH_SMALL_NOTIFICATION_ICON);
        }
        String iconDefType = context.getString(R.string.DEF_TYPE_DRAWABLE);

        int iconResId = 0;
        if (cache.containsKey(iconNameKey)) {
            iconResId = (int) cache.get(iconNameKey);
        } else {
            if (prefs.prefs.contains(iconNameKey)) {
                // Read from SharedPreferences
                String iconResName = prefs.getDecodedString(iconNameKey, "");
                String[] resNameArray = iconResName.split(":");
                // Only a "package:type/name" value names its type; "package:name" keeps the default.
                if (resNameArray.length > 1 && resNameArray[1].contains("/")) {
                    iconDefType = resNameArray[1].substring(0, resNameArray[1].indexOf("/"));
                }

                iconResId = context.getResources().getIdentifier(iconResName, iconDefType, AppUtils.getAppPackageName(context));
                cache.put(iconNameKey, iconResId);
                LoggerUtils.debug(logTag, context.getString(R.string.ZALVITRA_CONFIG_PROVIDER_GET_NOTIFICATION_ICON_RESOURCE_ID, iconNameKey, iconResName));
            } else {
                // Read from the resource
                iconResId = context.getResources().getIdentifier(iconNameKey, iconDefType, AppUtils.getAppPackageName(context));
                cache.put(iconNameKey, iconResId);
            }
        }

        return iconResId;
    }
}
