/*
 * Holds a patient's ID, name and token as plain string properties with getters and setters;
 * ParseData in RealTimeCommunication fills the token and name from a gateway reply.
 */
package elletix.RealTimeSocketConnection;

public class OnlinePatientDetails {

    private String PatientID;
    private String PatientName;

    public String getPatientID() {
        return PatientID;
    }

    public void setPatientID(String patientID) {
        PatientID = patientID;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    private String Token;
}
