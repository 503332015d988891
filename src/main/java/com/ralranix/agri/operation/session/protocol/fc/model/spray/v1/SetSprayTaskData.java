/*
 * Turns a list of SprayTask masks into one byte per task, the reverse of SprayTaskResult. A null
 * list produces a null buffer, while an empty list produces an empty array.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.SprayTask;

import java.util.ArrayList;
import java.util.List;

public class SetSprayTaskData implements BufferSerializable {

    private List<SprayTask> taskList;

    public List<SprayTask> getTaskList() {
        // When no list is set, this returns a new empty list that is not stored. Adding to it
        // therefore leaves this object unchanged.
        return taskList == null ? new ArrayList<SprayTask>() : taskList;
    }

    public SetSprayTaskData setTaskList(List<SprayTask> taskList) {
        this.taskList = taskList;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        if (taskList == null) {
            return null;
        }
        int size = taskList.size();
        byte[] buffer = new byte[size];
        for (int i = 0; i < size; i++) {
            // Keeps only the low 8 bits of each mask. For example, tasks with data 0x03 and 0x80
            // give the bytes 0x03 and (byte)0x80.
            buffer[i] = (byte) (taskList.get(i).data() & 0xFF);
        }
        return buffer;
    }
}
