package Utility.com.elr_wifi;

/**
 * The print and share handlers create one of these beside the drawing code; the 6 x 2 report
 * itself is drawn by DrawAndSaveECG.CreateImage_6x2_print.
 */
public class Print_6x2 {
}
