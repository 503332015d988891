/*
 * Decodes the altitude, flight state and sonar flag of a command 0x19 reply with a
 * BufferConverter. The fields are left unchanged for a null or short buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Reply of command 0x19 (25), 8 bytes: altitude (S32, cm), flight state (U8), sonar enabled (U8)
 * and two reserved bytes.
 */
public class Command0x19 implements BufferDeserializable {
    public int Altitude;
    public int FlightState;
    public int SonarEnabled;

    @Override
    public void setBuffer(byte[] buffer) {
        // Only the first six bytes are read, so a reply without the two reserved bytes still
        // decodes.
        if (buffer == null || buffer.length < 6) return;
        BufferConverter bc = new BufferConverter(buffer);
        // Signed centimetres: 1234 means 12.34 m, and a negative value means below the reference.
        Altitude = bc.getS32();
        FlightState = bc.getU8();
        SonarEnabled = bc.getU8();
    }

    @Override
    public String toString() {
        return "Command0x19{Altitude=" + Altitude + ", FlightState=" + FlightState + ", SonarEnabled=" + SonarEnabled + '}';
    }
}
