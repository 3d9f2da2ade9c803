// Stand-in for the Baron weather SDK's forecast screen (a vendor SDK no registry serves): an empty Activity.
package com.baronweather.forecastsdk.ui.forecast;

import android.app.Activity;

public class BSForecastActivity extends Activity {

    /**
     * What the screen shows; sent as the Serializable extra "moduleType".
     */
    public enum AllowedModuleType {
        BOTH
    }
}
