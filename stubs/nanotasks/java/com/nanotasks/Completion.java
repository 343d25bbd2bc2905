// Replacement for NanoTasks (com.nanotasks), which no registry serves: only the members this app
// calls.
package com.nanotasks;

import android.content.Context;

/**
 * Receives the outcome of a BackgroundWork on the main thread, with the context given to
 * Tasks.executeInBackground.
 */
public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
