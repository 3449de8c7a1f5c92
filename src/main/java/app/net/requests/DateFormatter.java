package app.net.requests;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static final String pattern = "yyyyMMddHHmmss";

    public static String format(Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
