/*
 * Starts the ZXing scanner and acts on the scanned text. Web addresses open through the system,
 * any other text is shown in a toast, and the activity finishes after the scanner returns.
 */
package com.obbedor.onlineshop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking savedInstanceState keeps a second scan from starting when the activity is
        // recreated, for example after rotation while the scanner is open.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setPrompt("Arahkan kamera ke kode QR").initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not the scanner's. Those go to the
        // default handling, and the activity stays open.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String isi = result.getContents();
        // an address opens where it belongs (store links: the app's own deep links); null = cancelled
        if (isi != null && (isi.startsWith("http://") || isi.startsWith("https://"))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(isi)));
        } else if (isi != null) {
            Toast.makeText(this, isi, Toast.LENGTH_LONG).show();
        }
        // Reached after a scanned value and after a cancelled scan alike.
        finish();
    }
}
