/*
 * Contract sync response: guids to delete, plus updated contracts with a position value.
 */
package com.ralranix.geomatics.cloud.model.cloud;

import java.util.List;

public class ContractSyncResult {
    public List<String> delete;
    public Data update;

    /**
     * Update part holding the changed contracts and a position.
     */
    public static class Data{
        public long position;
        public List<CsContract> items;
    }
}
