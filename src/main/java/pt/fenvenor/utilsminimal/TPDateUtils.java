package pt.fenvenor.utilsminimal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TPDateUtils {

    /**
     * Parses with a SimpleDateFormat pattern, e.g. "2020-03-05" with "yyyy-MM-dd". Returns null
     * when the text is null or does not match the pattern.
     */
    public static Date stringToDate(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            // A new format is made on each call, since SimpleDateFormat is not thread-safe.
            // Parsing is lenient and ignores trailing text, so "2020-13-05" gives 5 January 2021.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats with a SimpleDateFormat pattern, e.g. "dd.MM.yyyy" gives "05.03.2020". A null date
     * gives an empty string.
     */
    public static String dateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
