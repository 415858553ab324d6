package com.example.hellojni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elletix.vitaltrack.VitalTrackCallback;
import elletix.vitaltrack.VitalTrackServerSocketCommunication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.EcgDeviceStandIn;

/** The device link (VitalTrackServerSocketCommunication over the socket library) with the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceProtocolTest {

    /**
     * Synchronized because the link's callbacks may add entries off the test thread while waitFor
     * reads the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final VitalTrackServerSocketCommunication link = new VitalTrackServerSocketCommunication();
    private EcgDeviceStandIn device;

    @After
    public void tearDown() throws Exception {
        link.StopConnection();
        if (device != null) device.close();
    }

    /** Listens like the capture screen does; every callback is written down as name(args). */
    private void connect(int port) throws Exception {
        // A dynamic proxy implements every callback method at once, so none has to be written out
        // by hand.
        VitalTrackCallback callback = (VitalTrackCallback) Proxy.newProxyInstance(
                VitalTrackCallback.class.getClassLoader(), new Class<?>[]{VitalTrackCallback.class},
                (proxy, method, args) -> {
                    // equals compares identity; the other Object methods return 0 and are not
                    // recorded as calls.
                    if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
                    Object[] shown = args == null ? new Object[0] : args.clone();
                    for (int i = 0; i < shown.length; i++)
                        if (shown[i] instanceof List) shown[i] = "frames=" + ((List<?>) shown[i]).size();
                    // Arrays.toString gives the bracketed form, e.g. onNIBPData[130, 85].
                    calls.add(method.getName() + Arrays.toString(shown));
                    return null;
                });
        link.StartConnection(callback, port);
        device = new EcgDeviceStandIn("ELX0002");
        device.connect("127.0.0.1", port);
        waitForCall("onConnectComplete[]");
    }

    private void waitForCall(String call) throws InterruptedException {
        CaptureTest.waitFor(call, () -> calls.contains(call));
    }

    private void waitForBytes(int... command) throws InterruptedException {
        CaptureTest.waitFor(Arrays.toString(command), () -> device.hasReceived(command));
    }

    @Test
    public void commandsReachTheDeviceAndStatusFramesReachTheCallbacks() throws Exception {
        connect(19821);
        link.SetECGMode();
        link.SetNIBPMode();
        link.SetSPO2Mode();
        link.SetSPIROMode();
        link.StartNIBP();
        link.StopNIBP();
        link.StartNetworkAlarm();
        link.StopNetworkAlarm();
        link.StopSaving();
        link.Startspiroreading();
        link.Getspirovalues();
        link.BluetoothExitMode();
        // Each mode command is expected to be preceded by this idle sequence.
        waitForBytes(0x96, 0xAA, 0xFF, 0x55); // idle before each mode
        waitForBytes(0x96, 0xAA, 0xF1, 0x55);
        waitForBytes(0xF5, 0x96, 0xAA, 0xF3, 0x55);
        waitForBytes(0x96, 0xAA, 0xF2, 0x55);
        waitForBytes(0x96, 0xAA, 0xF6, 0x55);
        waitForBytes(0xF5, 0x01, 0x01);
        waitForBytes(0xFB, 0x01, 0x10, 0x00);
        waitForBytes(0xFB, 0x01, 0x10, 0x01);
        waitForBytes(0xFB, 0x01, 0x0F);
        waitForBytes(0x96, 0xAA, 0xA1, 0x55);
        waitForBytes(0x96, 0xAA, 0xA2, 0x55);
        waitForBytes(0xFD, 0x01, 0x1C);
        // 11 × 4 + 5 + 4 × 3 = 61 bytes; waiting for that count and then asserting equality shows
        // nothing beyond the listed commands arrived.
        CaptureTest.waitFor("all commands", () -> device.received().length >= 11 * 4 + 5 + 4 * 3);
        assertEquals(11 * 4 + 5 + 4 * 3, device.received().length);

        device.sendVersion(2, 5);
        device.sendMacId("00:1A:2B");
        device.sendNibp(130, 85);
        device.sendSpo2(97);
        device.sendNibpStatus(1);
        device.sendSpiro("3.5,2.8,6.1,80");
        // The spiro frame is sent last; once its callback appears the earlier frames are checked,
        // and its numbers come through as floats (80 becomes 80.0).
        waitForCall("onSPIROValue[3.5, 2.8, 6.1, 80.0]");
        assertTrue(calls.contains("onVersionNumerReceived[2.5]"));
        assertTrue(calls.contains("onMacID[00:1A:2B]"));
        assertTrue(calls.contains("onNIBPData[130, 85]"));
        assertTrue(calls.contains("onSPO2[97]"));
        assertTrue(calls.contains("onCalibrating[]"));
        waitForBytes('V', 'A', 'C', 'K', 0); // version acknowledged
        waitForBytes('M', 'A', 'C', 'K', 0);
    }

    @Test
    public void parserJoinsSplitFramesReadsLeadBitsAndDropsShortEcgFrames() throws Exception {
        connect(19822);
        // one frame over three reads
        device.send(new byte[]{(byte) 0xF2});
        // The 150 ms gaps make each byte arrive in its own read, so the parser must keep the
        // partial frame across reads.
        Thread.sleep(150);
        device.send(new byte[]{0x01});
        Thread.sleep(150);
        device.send(new byte[]{72});
        waitForCall("onHeartRate[72]");

        device.sendLeads(0x05, 0x2A);
        waitForCall("onV6On[]");
        // Lead callbacks follow the heart rate callback in a fixed order: RA, LA, LL, RL, then V1
        // to V6.
        List<String> leads = new ArrayList<>(calls.subList(calls.indexOf("onHeartRate[72]") + 1, calls.size()));
        // 0x05 is binary 0101, so RA (bit 0) and LL (bit 2) are on; 0x2A is 101010, so V2, V4 and
        // V6 are on.
        assertEquals(Arrays.asList("onRAOn[]", "onLAOff[]", "onLLOn[]", "onRLOff[]", "onV1Off[]", "onV2On[]",
                "onV3Off[]", "onV4On[]", "onV5Off[]", "onV6On[]"), leads);
        // 0x08 sets only bit 3, the right leg.
        device.sendLeads(0x08, 0); // right leg alone
        waitForCall("onRLOn[]");

        // a 10-byte ECG frame is dropped: 99 + 1 good frames make exactly one batch of 100
        device.sendEcg(99);
        device.send(EcgDeviceStandIn.frame(0xF1, new byte[10]));
        device.sendEcg(1);
        // The heart rate frame after the ECG frames marks the point by which everything before it
        // has been parsed.
        device.sendHeartRate(73);
        waitForCall("onHeartRate[73]");
        assertEquals(Collections.singletonList("onLiveECG[frames=100]"),
                calls.stream().filter(c -> c.startsWith("onLiveECG")).collect(java.util.stream.Collectors.toList()));
    }
}
