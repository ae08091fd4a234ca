/*
 * Common parent of IntentService subclasses; it gives them all the same worker thread name.
 */
package services;

import android.app.IntentService;

/**
 * Base of the app's background services: each start is handled once, in order, on a worker thread
 * by the subclass's onHandleIntent.
 */
public abstract class IntentServiceBase extends IntentService {

    public IntentServiceBase() {
        super("IntentServiceBase");
    }
}
