/*
 * Sends the single byte 5 and decodes a reply of 17 unsigned bytes: the first is skipped and the
 * next 16 go one each into the public fields in declaration order, from Status at index 1 to
 * OaMode at index 16. A null reply or one shorter than 17 bytes leaves all fields unchanged;
 * toString lists them all.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCOutput5Data implements BufferSerializable,BufferDeserializable {
    public int Status;
    public int Mode;
    public int Index;
    public int Start;
    public int Num;
    public int Cmd;
    public int CmdStatus;
    public int State;

    public int  LinkStatus;
    public int  HeightMode;
    public int  ErrHandling;
    public int  SetStartFalg;
    public int  SafeMode;
    public int  TapandgoStatus;
    public int  ContinueMode;
    public int  OaMode;

    @Override
    public void setBuffer(byte[] data) {
        if(data == null)return;
        if(data.length < 17)return;
        BufferConverter bc = new BufferConverter(data);
        // The leading byte is not stored; without this skip every field would shift one place,
        // e.g. Status would get the byte at index 0.
        bc.offset(1);
        Status = bc.getU8();
        Mode = bc.getU8();
        Index = bc.getU8();
        Start = bc.getU8();
        Num = bc.getU8();
        Cmd = bc.getU8();
        CmdStatus = bc.getU8();

        // State at index 8 begins the second group of eight bytes, which runs to OaMode at index
        // 16.
        State = bc.getU8();
        LinkStatus = bc.getU8();
        HeightMode = bc.getU8();
        ErrHandling = bc.getU8();
        SetStartFalg = bc.getU8();
        SafeMode = bc.getU8();
        TapandgoStatus = bc.getU8();
        ContinueMode = bc.getU8();
        OaMode = bc.getU8();
    }

    @Override
    public String toString() {
        return "FCOutput5Data{" +
                "Status=" + Status +
                ", Mode=" + Mode +
                ", Index=" + Index +
                ", Start=" + Start +
                ", Num=" + Num +
                ", Cmd=" + Cmd +
                ", CmdStatus=" + CmdStatus +
                ", State=" + State +
                ", LinkStatus=" + LinkStatus +
                ", HeightMode=" + HeightMode +
                ", ErrHandling=" + ErrHandling +
                ", SetStartFalg=" + SetStartFalg +
                ", SafeMode=" + SafeMode +
                ", TapandgoStatus=" + TapandgoStatus +
                ", ContinueMode=" + ContinueMode +
                ", OaMode=" + OaMode +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        return new byte[]{5};
    }
}
