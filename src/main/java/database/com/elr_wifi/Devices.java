package database.com.elr_wifi;

/** A device registered with the web service, with its service provider id. */
public class Devices {

    public String DEVICEID;
    public String SPID;
    public String HospitalName;
}
