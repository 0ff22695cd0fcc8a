/*
 * Keeps the latest screen orientation in a static field, landscape until the first configuration
 * change overwrites it.
 */
package jack.campbell.messive.compass;

import android.app.Application;
import android.content.res.Configuration;

public class CompassApplication extends Application {
        public static int orientation = Configuration.ORIENTATION_LANDSCAPE;
        
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            orientation = newConfig.orientation;
        }
}
