package Utility.com.elr_wifi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes one ECG file (SetFilename, OpenFile, writeToFile, CloseFile) and reads whole files. */
public class FileIO {

    private String filename;
    private FileOutputStream out;

    public void SetFilename(String filename) {
        this.filename = filename;
    }

    public String GetFilename() {
        return filename;
    }

    /** Opens the file for writing, creating its missing folders first. */
    public void OpenFile() throws IOException {
        File file = new File(filename);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        out = new FileOutputStream(file);
    }

    public void writeToFile(byte[] data) throws IOException {
        out.write(data);
    }

    public void CloseFile() throws IOException {
        out.close();
    }

    /** The file's bytes, or null when it cannot be read. */
    public byte[] readFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
