package database.com.elr_wifi;

/** The doctor (technician) registered on this phone. */
public class DoctorDetailsCL {

    public String NAME;
    public String PHONE1;
    public String EMAIL1;
    public String ADDRESS_HOME;
}
