package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import com.squareup.otto.Subscribe;

public class AboutActivity extends BaseActivity {

    /**
     * Set on the first long press of the logo, so the device ID line is appended to the
     * registration text only once; later presses only copy and toast it again.
     */
    private boolean mDevIdVisible;
    /**
     * Despite its name, this holds the registration/license text view (R.id.txRegistration), not
     * the version text shown in txVer.
     */
    private TextView txVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelWhenClickOutside(true);
        mShowCancelButton = false;
        mMainMenuResId = 0;
        setContentView(R.layout.activity_about);
        txVersion = (TextView) findViewById(R.id.txRegistration);
        final TextView txVer = (TextView) findViewById(R.id.txVersion);
        txVer.setText(g.T(R.string.version) + " 4.0.60");
        TextView txCopyright = (TextView) findViewById(R.id.txCopyright);
        txCopyright.setText(String.format("Copyright 2014-%d by Example Software", 2024));
        if (g.debug) {
            TextView txAppName = ((TextView) findViewById(R.id.txAppName));
            txAppName.setText(txAppName.getText() + " (DEBUG)");
        }

        int bioStatus = g.bio.getBioSupport();
        String bioStr;
        // Any other status is shown as no biometric support.
        switch (bioStatus) {
            case BiometricManager.Authenticators.BIOMETRIC_STRONG: bioStr = g.T(R.string.biometric_strong); break;
            case BiometricManager.Authenticators.BIOMETRIC_WEAK: bioStr = g.T(R.string.biometric_weak); break;
            default: bioStr = g.T(R.string.biometric_none); break;
        }
        ((TextView)findViewById(R.id.txBioSupport)).setText(bioStr);

        findViewById(R.id.imgLogo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!mDevIdVisible) {
                    mDevIdVisible = true;
                    txVersion.setText(txVersion.getText() + "\nDevice ID: " + g.deviceId);
                }
                // Copying and the toast happen on every long press; returning true consumes the
                // long press so no click is delivered afterwards.
                g.clipboardCopyText(g.deviceId);
                Toast.makeText(view.getContext(), String.format("Device ID '%s' has been copied to the clipboard.", g.deviceId),
                        Toast.LENGTH_LONG).show();
                return true;
            }
        });

        updateInfo();
    }

    private void updateInfo() {
        // In this mode only the label changes; the purchase button and the debug long-press
        // listener are not touched.
        if (g.alwaysRegistered) {
            txVersion.setText("Test version");
        }
        else {
            // isPremium decides both the label and the purchase button, which is GONE for premium
            // users, so a later rerun after a purchase or cancel flips both together.
            int descr = g.isPremium() ? R.string.premium_version : R.string.free_version;
            txVersion.setText(descr);
            Button btPurchase = ((Button) findViewById(R.id.btPurchase));
            if (!g.isPremium()) {
                btPurchase.setVisibility(View.VISIBLE);
                btPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseActivity.show();
                    }
                });
            }
            else {
                btPurchase.setVisibility(View.GONE);
            }
            // A fresh listener replaces the previous one on each updateInfo call; it acts only in
            // debug builds while premium is active, and otherwise just consumes the long press.
            txVersion.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (g.debug && g.isPremium()) {
                        // 36 = yes/no question box, 6 = "yes" result
                        g.msgBox("Cancel purchase of Premium version (NO REFUND)?", 36, new g.OnMsgBoxResultListener() {
                            @Override
                            public void onMsgBoxResult(int msgResult) {
                                // updateInfo is called directly after cancelling so the label and
                                // purchase button switch to the free state at once.
                                if (msgResult == 6) {
                                    PurchaseActivity.cancelPremium();
                                    updateInfo();
                                }
                            }
                        });
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Overrides the base handler so that a completed purchase refreshes the license line and hides
     * the purchase button on this screen.
     */
    @Override
    @Subscribe
    public void onPurchaseComplete(PurchaseActivity.PurchaseComplete event) {
        updateInfo();
    }
}
