/*
 * Decodes one page of a global plan path reply: a 12-byte header with a timestamp and paging
 * counters, then waypoint records stored in plan_path. The array length, not record_of_page, fixes
 * how many records are read, so record_of_page is kept only as reported. toString prints the
 * header and every record for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class GlobalPlanDetailResult implements BufferDeserializable {

    /*
     * Field
     */
    public long path_timestamp;
    public int page_count;
    public int current_page;
    public int record_of_page;
    public PlanPath[] plan_path;

    public GlobalPlanDetailResult() {
        // Six slots fix the record count that setBuffer reads; changing this size changes the
        // expected payload length by 12 bytes per slot.
        plan_path = new PlanPath[6];
    }

    /*
     * Override Method
     */
    @Override
    public void setBuffer(byte[] payload) {

        // There is no null or length check here: a payload shorter than 84 bytes (12-byte header
        // plus 6 records of 12 bytes) fails inside the converter.
        final BufferConverter bc = new BufferConverter(payload);
        path_timestamp = bc.getU32();
        page_count = bc.getU16();
        current_page = bc.getU16();
        record_of_page = bc.getU16();
        // Two padding bytes close the header so the first record starts at byte 12 (4 + 2 + 2 + 2
        // + 2).
        bc.offset(2);

        for (int i = 0; i < plan_path.length; i++) {
            // Each call builds fresh PlanPath objects, so earlier records are replaced rather than
            // updated in place; each record takes 2 + 2 + 4 + 4 = 12 bytes.
            final PlanPath planPath = new PlanPath();
            planPath.index = bc.getU16();
            planPath.height = bc.getS16();
            planPath.lat = bc.getS32();
            planPath.lng = bc.getS32();
            plan_path[i] = planPath;
        }

    }

    @Override
    public String toString() {
        return "Result{" +
                "path_timestamp=" + path_timestamp +
                ", page_count=" + page_count +
                ", current_page=" + current_page +
                ", record_of_page=" + record_of_page +
                ", plan_path=" + Arrays.toString(plan_path) +
                '}';
    }


    /*
     * Instance Class
     */
    public static class PlanPath {

        /*
         * Field
         */
        public int index;
        public int height;
        public int lat;
        public int lng;

        @Override
        public String toString() {
            return "{" +
                    "index=" + index +
                    ", height=" + height +
                    ", lat=" + lat +
                    ", lng=" + lng +
                    '}';
        }

    }

}
