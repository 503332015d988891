/*
 * Decodes one packet of a cell-based map reply: a 16-byte header describing the map and packet,
 * followed by any number of 4-byte cells, each a 16-bit index and a 16-bit value. The cell count
 * is derived from the payload length rather than from DataNum.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.ArrayList;
import java.util.List;

/* 探测结果 */
public class XSenseObstacleResult implements BufferDeserializable {


    public static class XSenseMapCell {

        /*
         * Field
         */
        public int CellIndex;
        public int CellValue;

        @Override
        public String toString() {
            return "{" +
                    "Index=" + CellIndex +
                    ", Value=" + CellValue +
                    '}';
        }
    }


    /*
     * Field
     */
    public int Length;                 /* 地图块数 */
    public int PackNum;                /* 封包序号 */
    public int DataNum;                /* 本包数据个数 */
    public int Resolution;             /* 地图块尺寸 */
    public long Longitude;             /* 经度 */
    public long Latitude;              /* 纬度 */
    public int Width;                  /* 地图宽度 */
    public int Height;                 /* 地图高度 */

    /**
     * Never cleared by setBuffer, so decoding several packets into one instance appends their
     * cells to the same list.
     */
    public List<XSenseMapCell> Cells;   /* 有效数据*/


    public XSenseObstacleResult() {
        Cells = new ArrayList<>();
    }

    @Override
    public void setBuffer(byte[] src) {
        if (null == src) return;
        // A short payload is reported on standard output and otherwise ignored, leaving the
        // earlier fields as they were.
        if (src.length < 16) {
            System.out.println("invalid length");
            return;
        }

        final BufferConverter bc = new BufferConverter(src);
        Length = bc.getU8();
        PackNum = bc.getU8();
        DataNum = bc.getU8();
        Resolution = bc.getU8();
        Longitude = bc.getU32();
        Latitude = bc.getU32();
        Width = bc.getU16();
        Height = bc.getU16();

        if (src.length > 16) {
            // Integer division drops a trailing partial cell: a 27-byte payload gives (27 - 16) /
            // 4 = 2 cells, and its last 3 bytes are not read.
            final int dataCells = (src.length - 16) / 4;

            for (int i = 0; i < dataCells; i++) {
                final XSenseMapCell cell = new XSenseMapCell();
                cell.CellIndex = bc.getU16();
                cell.CellValue = bc.getU16();
                Cells.add(cell);
            }

        }

    }
}
