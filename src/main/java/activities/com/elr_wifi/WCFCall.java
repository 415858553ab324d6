/*
 * Builds a JSON body from one ECG and its patient fields, POSTs it to SettingsManager.service_url
 * followed by the method name, and reads the reply. InsertEcgData2 and UsbInsertEcgData differ
 * only in which fields they send. Both hand the body to post, which opens and releases the
 * connection. Any JSON, network or non-200 failure gives false rather than an exception.
 */
package activities.com.elr_wifi;

import Utility.com.elr_wifi.SettingsManager;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one saved ECG with its fields to the web service (WCFService.svc) as a JSON POST to the
 * address in the setting service_url (loaded by the latest SettingsManager). Each call blocks, so it
 * runs off the UI thread, and returns true only when the service answers true.
 */
public class WCFCall {

    public boolean InsertEcgData2(byte[] ecg, String deviceId, String recordedAt, String patientId, String samplingRate, String spName, String fullName, String age, String gender, String height, String weight, Context context) {
        // The object is constructed only to load the settings, including the static service_url
        // that post reads; UsbInsertEcgData does no such load and uses whatever value is already
        // there.
        new SettingsManager(context);
        try {
            JSONObject body = new JSONObject();
            // A null ECG array encodes to null, and JSONObject.put with a null value leaves the
            // key out of the body.
            body.put("ECGData", encode(ecg));
            body.put("DeviceID", deviceId);
            body.put("RecordedDateTime", recordedAt);
            body.put("PatientID", patientId);
            body.put("SamplingRate", samplingRate);
            body.put("SPName", spName);
            body.put("FullName", fullName);
            body.put("Age", age);
            body.put("Gender", gender);
            body.put("Height", height);
            body.put("Weight", weight);
            return post("InsertEcgData2", body);
        } catch (JSONException e) {
            Log.e("WCFCall", "InsertEcgData2", e);
            return false;
        }
    }

    public boolean UsbInsertEcgData(byte[] ecg, String recordedAt, String patientId, String fullName, String age, String gender, String mobile, String opdid) {
        try {
            JSONObject body = new JSONObject();
            body.put("ECGData", encode(ecg));
            body.put("RecordedDateTime", recordedAt);
            body.put("PatientID", patientId);
            body.put("FullName", fullName);
            body.put("Age", age);
            body.put("Gender", gender);
            body.put("Mobile", mobile);
            body.put("OPDID", opdid);
            return post("UsbInsertEcgData", body);
        } catch (JSONException e) {
            Log.e("WCFCall", "UsbInsertEcgData", e);
            return false;
        }
    }

    private static String encode(byte[] ecg) {
        // NO_WRAP keeps the Base64 text on one line, so no newline characters appear inside the
        // JSON string.
        return ecg == null ? null : Base64.encodeToString(ecg, Base64.NO_WRAP);
    }

    private static boolean post(String method, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // The method name is appended to service_url with nothing between them.
            connection = (HttpURLConnection) new URL(SettingsManager.service_url + method).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Writing and closing the body comes before the response code is read.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // Quotes are stripped and case is ignored, so a reply of "true" as a JSON string, a
            // bare true, or True all succeed; anything else, including an empty body, gives false.
            return answer.toString("UTF-8").replace("\"", "").trim().equalsIgnoreCase("true");
        } catch (Exception e) {
            Log.e("WCFCall", method + " failed", e);
            return false;
        } finally {
            // Runs on success and failure alike, releasing the connection even when a stream
            // threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
