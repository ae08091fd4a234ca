package base;

import android.app.Application;

/**
 * Base of the app's Application class (MainApplication, named in the manifest).
 */
public class BaseApplication extends Application {
}
