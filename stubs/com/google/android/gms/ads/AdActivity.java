/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. */
package com.google.android.gms.ads;

import android.app.Activity;

/** The SDK's full-screen ad activity; the app only tests whether the current activity is one. */
public class AdActivity extends Activity {
}
