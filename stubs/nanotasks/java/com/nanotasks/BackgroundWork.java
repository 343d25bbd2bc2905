// Replacement for NanoTasks (com.nanotasks), which no registry serves: only the members this app
// calls.
package com.nanotasks;

/**
 * Work run off the main thread by Tasks.executeInBackground.
 */
public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
