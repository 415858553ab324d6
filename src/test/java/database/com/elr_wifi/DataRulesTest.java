/*
 * Checks the patient and record rules of PatientDetailsAdapter and RecordDbAdapter plus FileIO
 * round trips, under Robolectric. The patient and record helpers insert rows with fixed dates,
 * each opening and closing its own adapter, and the tests then query list order, name search,
 * deletion by patient id, upload flags, updates with patient read-back, and files. The objects the
 * helpers return are used later for their ids.
 */
package database.com.elr_wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import Utility.com.elr_wifi.FileIO;

/** The data rules the patient, review and upload jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private PatientDetailsCL patient(String name, String last, long created) {
        PatientDetailsCL p = new PatientDetailsCL();
        p._patientName = name;
        p._lastName = last;
        p._gender = "Male";
        // The creation time sets the list order checked below.
        p._createddate = new Date(created);
        PatientDetailsAdapter a = new PatientDetailsAdapter(context);
        a.open();
        a.InsertPatientDetails(p);
        a.close();
        return p;
    }

    private Record record(PatientDetailsCL p, String file) {
        Record r = new Record();
        r.setPatientDetails(p);
        r.ECGFILE = file;
        // A fixed recorded time of 5000 ms, checked again after the record is updated.
        r.DEVICE_RECORDED_DATETIME = new Date(5000);
        RecordDbAdapter a = new RecordDbAdapter(context);
        a.open();
        a.InsertRecord(r);
        a.close();
        return r;
    }

    private static String names(ArrayList<PatientDetailsCL> list) {
        StringBuilder b = new StringBuilder();
        for (PatientDetailsCL p : list) {
            b.append(p._patientName).append(' ');
        }
        // trim drops the trailing space, so an empty list gives "".
        return b.toString().trim();
    }

    @Test
    public void listIsNewestFirstAndSearchReturnsOnlyMatchingNames() {
        patient("Anil", "Rao", 1000);
        patient("Meena", "Shah", 3000);
        patient("Ravi", "Kumar", 2000);
        PatientDetailsAdapter a = new PatientDetailsAdapter(context);
        a.open();
        // Newest first by creation time: 3000, 2000, 1000.
        assertEquals("Meena Ravi Anil", names(a.GetAllPatientDetails_By_DateTime()));
        // Search spans first and last names without regard to case: "ra" hits Ravi and Anil's last
        // name Rao, and "EEN" hits Meena.
        assertEquals("Anil Ravi", names(a.GetDetailsbyPatientIDBySearchLike("ra")));
        assertEquals("Meena", names(a.GetDetailsbyPatientIDBySearchLike("EEN")));
        assertEquals("", names(a.GetDetailsbyPatientIDBySearchLike("zz")));
        // a quote in the typed text is a value, not SQL
        assertEquals("", names(a.GetDetailsbyPatientIDBySearchLike("'")));
        a.close();
    }

    @Test
    public void deletingPatientRemovesOnlyItsRecords() {
        PatientDetailsCL gone = patient("Anil", "Rao", 1000);
        PatientDetailsCL kept = patient("Meera", "Shah", 2000);
        record(gone, "/a.bin");
        record(gone, "/b.bin");
        record(kept, "/c.bin");

        PatientDetailsAdapter pa = new PatientDetailsAdapter(context);
        RecordDbAdapter ra = new RecordDbAdapter(context);
        pa.open();
        ra.open();
        pa.DeletePatient(gone.getID());
        // Both deletes are keyed by the patient's id; the other patient's record must survive.
        ra.DeleteRecord(gone.getID());
        assertNull(pa.GetDetailsbyPatientDetailsID(gone.getID()));
        assertEquals(0, ra.GetAllRecordsByPatientID(gone.getID()).size());
        ArrayList<Record> all = ra.GetAllRecords();
        assertEquals(1, all.size());
        assertEquals("/c.bin", all.get(0).ECGFILE);
        pa.close();
        ra.close();
    }

    @Test
    public void unUploadedSelectionAndReadBackCarriesPatient() {
        PatientDetailsCL p = patient("Meera", "Shah", 2000);
        Record first = record(p, "/a.bin");
        Record second = record(p, "/b.bin");

        RecordDbAdapter ra = new RecordDbAdapter(context);
        ra.open();
        assertEquals(2, ra.getUnUploadedECG().size());
        // Marking the first record uploaded leaves only the second in the un-uploaded selection.
        ra.SetUploaded(first.ID);
        ArrayList<Record> left = ra.getUnUploadedECG();
        assertEquals(1, left.size());
        assertEquals("/b.bin", left.get(0).ECGFILE);
        assertEquals("Meera", left.get(0).getPatientDetails()._patientName);
        assertEquals(String.valueOf(p.ID), left.get(0).getPatientDetails().getPATIENT_ID());
        assertEquals(1, ra.GetDetailsbyRecordID(first.ID).ISUPLOADED);

        second.COMMENTS = "Sinus rhythm";
        second.INTERPRETATION = "Normal";
        // The update must keep the recorded time and the patient link, both checked on the row
        // read back.
        ra.InsertUpdateRecordDetails(second);
        Record back = ra.GetDetailsbyRecordID(second.ID);
        assertEquals("Sinus rhythm", back.COMMENTS);
        assertEquals("Normal", back.INTERPRETATION);
        assertEquals(new Date(5000), back.DEVICE_RECORDED_DATETIME);
        assertEquals("Shah", back.getPatientDetails()._lastName);
        ra.close();
    }

    @Test
    public void fileIoCreatesMissingFoldersAndReadsBack() throws Exception {
        // Both folders are missing; OpenFile must create them.
        File dir = new File(context.getExternalFilesDir(null), "eUNO_WiFi/sub");
        FileIO io = new FileIO();
        io.SetFilename(new File(dir, "x.bin").getPath());
        io.OpenFile();
        io.writeToFile(new byte[]{1, 2, 3});
        io.CloseFile();
        assertArrayEquals(new byte[]{1, 2, 3}, new FileIO().readFile(new File(io.GetFilename())));
        // Reading a file that does not exist gives null rather than throwing.
        assertNull(new FileIO().readFile(new File(dir, "missing.bin")));
    }
}
