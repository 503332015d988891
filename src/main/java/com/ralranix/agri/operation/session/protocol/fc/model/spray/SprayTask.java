/*
 * Holds one spray task as a bit mask in an int, where each bit 0 to 7 enables one position.
 * SprayTaskResult builds these from received bytes, and SetSprayTaskData writes their low byte
 * back out.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray;

public class SprayTask {
    private int data;

    public SprayTask() {

    }

    public SprayTask(int data) {
        this.data = data;
    }

    /**
     * Checks whether the bit at index is set. Any index outside 0 to 7 gives false. For example,
     * data 0x05 with index 2 builds mask 0x04, and the mask test gives true.
     */
    public boolean isEnable(int index) {
        boolean enable = false;
        if (index < 0 || index > 7) {
            return enable;
        }
        int mask = 0x01 << index;
        if ((data & mask) == mask) {
            enable = true;
        }
        return enable;
    }

    /**
     * Sets or clears bit index with OR or AND-NOT, leaving every other bit as it was.
     */
    public void setEnable(int index, boolean enable) {
        if (enable) {
            data |= 0x01 << index;
        } else {
            data &= (~(0x01 << index));
        }
    }

    public int data() {
        return data;
    }
}
