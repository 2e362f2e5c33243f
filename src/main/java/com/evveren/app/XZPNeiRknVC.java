package com.evveren.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that XZPSouDenView.HbdeEvent opens after its interstitial. Nothing in the project
 * says what it shows, so it only opens.
 */
public class XZPNeiRknVC extends AppCompatActivity {
}
