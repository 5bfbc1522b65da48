package com.raldelia.iusb;

import java.io.IOException;

/**
 * This class declares TaskQueue interface.
 * 
 */
public interface TaskQueue {

    /**
     * This method creates a new task.
     * @return the new task
     * @throws IOException
     */
    public Task createTask() throws IOException;

    /**
     * This method finishes the task queue.
     */
    public void finish();
}
