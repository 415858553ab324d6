package Utility.com.elr_wifi;

/**
 * Decodes the bytes of a saved ECG file into rows of twelve leads, in the frame format its data
 * source describes.
 */
public class DataReader {
    public int rows;
    public int channels;
    private eUno3 dataSource;

    public DataReader(eUno3 dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns one row per whole frame, columns in the order I, II, III, aVR, aVL, aVF, V1..V6. A
     * trailing partial frame is left out. I, aVR, aVL and aVF are not stored; they are derived
     * from II and III as Plotter.BlitECG does.
     */
    public int[][] GetECGChannels(byte[] data) {
        rows = data.length / dataSource.frameLength;
        channels = 12;
        int[][] ecg = new int[rows][channels];
        for (int r = 0; r < rows; r++) {
            int pos = r * dataSource.frameLength + dataSource.headerLength;
            int[] val = ecg[r];
            for (int lead : dataSource.storedLeads) {
                val[lead] = (data[pos] << 7) + data[pos + 1] - dataSource.offset;
                pos += 2;
            }
            val[0] = val[1] - val[2];
            val[5] = (val[1] + val[2]) / 2;
            val[4] = (val[0] - val[2]) / 2;
            val[3] = (-val[0] - val[1]) / 2;
        }
        return ecg;
    }
}
