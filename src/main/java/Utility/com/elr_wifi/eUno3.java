package Utility.com.elr_wifi;

/**
 * The frame format the capture screen saves: 18-byte frames, each a 0xF1 0x10 header followed by
 * eight channels (II, III, V1..V6), every channel as the high then low 7 bits of the sample plus
 * 3000.
 */
public class eUno3 {
    public final int frameLength = 18;
    public final int headerLength = 2;
    public final int offset = 3000;
    /**
     * The lead index (I, II, III, aVR, aVL, aVF, V1..V6) of each stored channel, in frame order.
     */
    public final int[] storedLeads = {1, 2, 6, 7, 8, 9, 10, 11};
}
