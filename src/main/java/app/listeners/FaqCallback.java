/*
 * Implemented by callers of FaqRequest.load; a finished load ends in onSuccess or onFailure.
 */
package app.listeners;

/**
 * Result of a FaqRequest, delivered on the main thread.
 */
public interface FaqCallback {

    void onSuccess(String content);

    /**
     * content is the body the server sent with an error status, or null when none arrived.
     */
    void onFailure(Throwable error, String content);
}
