/*
 * Decodes a terrain reply into a position, a height and an array of distance/height cells.
 * setBuffer reads a signed 32-bit lat and lng, a signed 16-bit height and an unsigned 16-bit cell
 * count. It then reads an unsigned 16-bit distance and a signed 16-bit height for each cell.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XSenseTerrainResult implements BufferDeserializable {

    public static class TerrainMapCell {
        public int distance;
        public int height;

    }

    public long lat;
    public long lng;
    public int height;
    public int terrainSize;

    public TerrainMapCell[] cells;

    @Override
    public void setBuffer(byte[] bytes) {
        // A null buffer or one under 12 bytes returns early and leaves every field, cells
        // included, at its previous value.
        if (bytes == null) return;
        if (bytes.length < 12) return;
        BufferConverter converter = new BufferConverter(bytes);
        lat = converter.getS32();
        lng = converter.getS32();
        height = converter.getS16();
        terrainSize = converter.getU16();
        // 12-byte header, then 4 bytes per cell; never read past the buffer
        int terrainMapCellsCount = Math.min(((bytes.length - 12) / 4), terrainSize);
        // Example: a 20-byte buffer with terrainSize 5 gives min((20 - 12) / 4, 5) = 2 cells, so a
        // short payload yields a shorter array rather than an exception.
        cells = new TerrainMapCell[terrainMapCellsCount];
        for(int i=0;i<terrainMapCellsCount;i++){
            TerrainMapCell cell = new TerrainMapCell();
            cell.distance = converter.getU16();
            cell.height = converter.getS16();
            cells[i]=cell;
        }
    }
}
