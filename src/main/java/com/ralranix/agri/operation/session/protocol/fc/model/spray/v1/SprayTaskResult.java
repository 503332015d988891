/*
 * Turns each received byte into a SprayTask bit mask, the reverse of SetSprayTaskData. The list is
 * reused across calls and is cleared only when new data arrives.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.SprayTask;

import java.util.ArrayList;
import java.util.List;

public class SprayTaskResult implements BufferDeserializable {

    public List<SprayTask> taskList = new ArrayList<>();

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        // Null or empty input returns before the clear, so the previous task list stays intact.
        if (buffer.length <= 0) {
            return;
        }
        taskList.clear();
        for (byte b : buffer) {
            // The byte is sign-extended to an int. For example, (byte)0x80 becomes data -128, yet
            // isEnable still reads the same bits 0 to 7.
            SprayTask task = new SprayTask(b);
            taskList.add(task);
        }
    }
}
