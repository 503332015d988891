/*
 * Decodes a reply of task codes into a list that holds one SprayTask per byte.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.SprayTask;

import java.util.ArrayList;
import java.util.List;

public class SprayTaskResult implements BufferDeserializable {

    public List<SprayTask> taskList = new ArrayList<>();

    @Override
    public void setBuffer(byte[] buffer) {
        // Null or empty replies return before the clear, so the list from the previous decode
        // stays in place.
        if (buffer == null) return;
        if (buffer.length == 0) {
            return;
        }

        // Clearing first makes each non-empty reply replace the list rather than add to it. Each
        // byte, in order, then becomes one SprayTask.
        taskList.clear();

        for (byte b : buffer) {
            SprayTask sprayTask = new SprayTask(b);
            taskList.add(sprayTask);
        }
    }
}
