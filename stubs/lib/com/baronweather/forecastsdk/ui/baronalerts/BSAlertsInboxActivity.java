// Stand-in for the Baron weather SDK's weather alerts screen (a vendor SDK no registry serves): an empty Activity.
package com.baronweather.forecastsdk.ui.baronalerts;

import android.app.Activity;

public class BSAlertsInboxActivity extends Activity {
}
