/*
 * Subclasses the barcode scanner's capture screen without adding or overriding anything.
 */
package com.dalrero.fakturpajak;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
