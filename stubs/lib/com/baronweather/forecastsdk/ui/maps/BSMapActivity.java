// Stand-in for the Baron weather SDK's radar map screen (a vendor SDK no registry serves): an empty Activity.
package com.baronweather.forecastsdk.ui.maps;

import android.app.Activity;

public class BSMapActivity extends Activity {
}
