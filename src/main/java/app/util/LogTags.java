package app.util;

public class LogTags {

    public static final String TAG = "Zalvitra";
}
