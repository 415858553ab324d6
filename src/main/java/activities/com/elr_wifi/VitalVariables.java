package activities.com.elr_wifi;

/**
 * The ring buffer shared by the live screens: frames are written at write_ptr and drawn from
 * read_ptr; diff_pointer counts frames written but not yet drawn. The spo* fields do the same for
 * the SpO2 samples.
 */
public class VitalVariables {

    public static int[][] _ContiECGData;
    public static int[] _ContiSPoData;

    public static int diff_pointer;
    public static int read_ptr;
    public static int write_ptr;

    public static int spodiff_pointer;
    public static int sporead_ptr;
    public static int spowrite_ptr;
}
