package com.raldelia.iusb;

import java.io.IOException;

/**
 * This class declares Task interface.
 * 
 */
public interface Task {

    /**
     * This method executes the task.
     * @throws IOException
     */
    public void execute() throws IOException;

    /**
     * This method returns the name of this task.
     * 
     * @return the name of this task
     */
    public String getName();

}
