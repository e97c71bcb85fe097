/*
 * Shows a full-screen barcode scanner that stops after the first code it reads. It returns that
 * code's text to the caller as the "WEBAPP_URL" extra with RESULT_OK, then finishes. The camera
 * preview is paused and resumed along with the activity.
 */
package com.android.democustomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class SimpleScannerActivity extends AppCompatActivity implements BarcodeCallback {

    public DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle calls barcodeResult once, for the first decoded code, and then stops
        // decoding.
        barcodeView.decodeSingle(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the camera preview; without this, no frames reach the decoder.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the camera preview while the activity is not in the foreground.
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Returns the raw text without checking it; the caller decides whether to load the
        // address.
        setResult(Activity.RESULT_OK, new Intent().putExtra("WEBAPP_URL", result.getText()));
        finish();
    }

    /**
     * Candidate points are ignored; only a full decode ends the scan.
     */
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
