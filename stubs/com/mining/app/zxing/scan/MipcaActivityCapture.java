// Stand-in for the camera QR-code scanner (outside code driving a device), which is not rebuilt
// here. It returns no scan by itself: the host that runs the app (under Robolectric, the test)
// hands the scanned text back as the result extra "result".
package com.mining.app.zxing.scan;

import android.app.Activity;

public class MipcaActivityCapture extends Activity {
}
