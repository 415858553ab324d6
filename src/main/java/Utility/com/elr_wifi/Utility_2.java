package Utility.com.elr_wifi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility_2 {

    /** The date and time shown on each ECG preview row, e.g. "09 Mar 2016 11:56:39 AM". */
    public static String GetFormatedDateTime(Date date) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.US).format(date);
    }
}
