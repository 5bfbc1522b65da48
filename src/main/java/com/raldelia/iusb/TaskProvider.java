package com.raldelia.iusb;

/**
 * This class declares TaskProvider interface.
 * 
 */
public interface TaskProvider {

    /**
     * This method creates a Task queue and returns it.
     * 
     * @return a new task queue
     */
    public TaskQueue createQueue();

}
