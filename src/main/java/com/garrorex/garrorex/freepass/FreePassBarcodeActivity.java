/*
 * Builds the free-pass screen from up to three stores: the barcode string comes from the launching
 * intent or the saved object Const.fileGuestPassBarcode, and the guest name and creation time come
 * from default SharedPreferences. The code is shown as text and as a QR image. When both barcode
 * sources are empty, a message replaces the details and all other views are hidden. An expiry line
 * is added only when a creation time has been stored.
 */
package com.garrorex.garrorex.freepass;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.app.Const;
import com.garrorex.esporta.R;
import com.garrorex.lib.BarcodeLib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the free pass kept on the device: guest, code and expiry. The code comes in the
 * Const.EXTRA_BARCODE extra or from the saved pass.
 */
public class FreePassBarcodeActivity extends BaseNonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freepass_barcode);
        setTitle("Free Pass");

        String barcode = getIntent().getStringExtra(Const.EXTRA_BARCODE);
        // An empty extra counts as absent, so a launch with "" still falls back to the saved pass.
        if (barcode == null || barcode.length() == 0)
            barcode = (String) new Util().LoadObject(App.AppContext(), Const.fileGuestPassBarcode);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        // Missing name parts default to "". With neither part stored the result is a single space,
        // which the trim below turns into an empty name line.
        String name = prefs.getString(Const.FREEPASS_FIRSTNAME, "") + " " + prefs.getString(Const.FREEPASS_LASTNAME, "");
        // A value of 0 means no creation time was saved, and the expiry line is hidden for it.
        long created = prefs.getLong(Const.FREEPASS_CREATEDATE, 0);

        TextView tvName = findViewById(R.id.tvFreePassName);
        TextView tvNumber = findViewById(R.id.tvFreePassNumber);
        TextView tvExpires = findViewById(R.id.tvFreePassExpires);
        ImageView imgBarcode = findViewById(R.id.imgFreePassBarcode);

        // This is checked after the fallback, so the no-pass message appears only when the extra
        // and the saved pass are both null or empty.
        if (barcode == null || barcode.length() == 0) {
            tvName.setText("You have no free pass on this device.");
            tvNumber.setVisibility(View.GONE);
            tvExpires.setVisibility(View.GONE);
            imgBarcode.setVisibility(View.GONE);
            return;
        }

        tvName.setText(name.trim());
        tvNumber.setText(barcode);
        // The QR image is rendered at 400 by 400. If the generator returns null, the image view
        // keeps whatever its layout gives it.
        Bitmap bitmap = new BarcodeLib().GenerateQR(barcode, 400, 400);
        if (bitmap != null)
            imgBarcode.setImageBitmap(bitmap);

        if (created > 0) {
            // The expiry is the creation time plus the fixed validity span, both in milliseconds.
            // The test below is strictly less than, so a pass whose expiry equals the current
            // clock still reads as valid.
            long expires = created + Const.freepassExpirationTime;
            String date = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(expires);
            if (expires < Calendar.getInstance().getTimeInMillis())
                tvExpires.setText("Expired " + date);
            else
                tvExpires.setText("Valid until " + date);
        } else {
            tvExpires.setVisibility(View.GONE);
        }
    }
}
