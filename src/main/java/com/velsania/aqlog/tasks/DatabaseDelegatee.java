/*
 * Callbacks from DatabaseAsyncTask: once before work starts, once with the result.
 */
package com.velsania.aqlog.tasks;

public interface DatabaseDelegatee {
    public void asyncStarting();

    public void asyncComplete(DatabaseResult result);
}
