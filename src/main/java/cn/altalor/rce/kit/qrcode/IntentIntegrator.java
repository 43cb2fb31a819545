package cn.altalor.rce.kit.qrcode;

/**
 * How a screen asks for a scan: it starts CaptureActivity for a result with REQUEST_CODE and, on
 * RESULT_OK, finds the scanned text in the SCAN_RESULT extra.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    public static final String SCAN_RESULT = "SCAN_RESULT";

    private IntentIntegrator() {
    }
}
