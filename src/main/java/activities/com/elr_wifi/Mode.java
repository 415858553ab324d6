package activities.com.elr_wifi;

/**
 * Display mode of an ECGView, held in ECGView.mode and set through ECGView.setmode.
 */
public enum Mode {
}
