/*
 * Carries camera image and video settings in both directions. getBuffer packs fourteen signed
 * 16-bit values, and setBuffer reads the same fourteen in the same order followed by four more.
 * Each value is found only by its position, so the field order in getBuffer and setBuffer must
 * stay aligned. Field initializers and setDefaultValue supply starting values before sending, and
 * setBuffer overwrites them from a reply.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import android.util.Log;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CameraImageArgs implements BufferDeserializable, BufferSerializable {
    public int aperture_mode = 0;
    public int brightness = 0;
    public int contrast = 50;
    public int isVideoRecord;
    public int jpegQual = 55;
    public int saturation = 0;
    public int sensor_gain_max = 1600;
    public int sharpness = 0;
    public int shutter_time_max = 160;
    public int todo1;
    public int todo2;
    public int video_form = 4;
    public int video_fps = 17;
    public int video_or_snap;
    public int wb_scene = 0;
    public int wdr_contrast = 5;
    public int wdr_enable = 0;
    public int wdr_level = 0;

    @Override
    public byte[] getBuffer() {
        // Fourteen S16 values fill 28 of the 30 bytes allocated here, in the same order setBuffer
        // reads them.
        BufferConverter bufferConverter = new BufferConverter(30);
        bufferConverter.putS16(this.jpegQual);
        bufferConverter.putS16(this.saturation);
        bufferConverter.putS16(this.brightness);
        bufferConverter.putS16(this.contrast);
        bufferConverter.putS16(this.sharpness);
        bufferConverter.putS16(this.shutter_time_max);
        bufferConverter.putS16(this.sensor_gain_max);
        bufferConverter.putS16(this.wdr_enable);
        bufferConverter.putS16(this.wdr_level);
        bufferConverter.putS16(this.wdr_contrast);
        bufferConverter.putS16(this.wb_scene);
        bufferConverter.putS16(this.video_fps);
        bufferConverter.putS16(this.video_form);
        bufferConverter.putS16(this.aperture_mode);
        return bufferConverter.buffer();
    }

    public void setDefaultValue() {
        this.jpegQual = 85;
        this.saturation = 0;
        this.brightness = 0;
        this.sharpness = 0;
        this.shutter_time_max = 160;
        this.sensor_gain_max = 1600;
        this.wdr_enable = 0;
        this.wdr_level = 0;
        this.wdr_contrast = 5;
        this.wb_scene = 0;
        this.video_fps = 17;
        this.video_form = 4;
        this.aperture_mode = 0;
    }


    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns before logging, so every field keeps its prior value.
        if (bytes == null || bytes.length <= 0) {
            return;
        }

        // Logs the received byte count; a reply holding all eighteen S16 values is 36 bytes.
        Log.d("CameraImageArgs", "get length:" + bytes.length);

        BufferConverter bufferConverter = new BufferConverter(bytes);
        // Reads in exactly the order getBuffer writes, so the first fourteen values share one
        // layout in both directions.
        this.jpegQual = bufferConverter.getS16();
        this.saturation = bufferConverter.getS16();
        this.brightness = bufferConverter.getS16();
        this.contrast = bufferConverter.getS16();
        this.sharpness = bufferConverter.getS16();
        this.shutter_time_max = bufferConverter.getS16();
        this.sensor_gain_max = bufferConverter.getS16();
        this.wdr_enable = bufferConverter.getS16();
        this.wdr_level = bufferConverter.getS16();
        this.wdr_contrast = bufferConverter.getS16();
        this.wb_scene = bufferConverter.getS16();
        this.video_fps = bufferConverter.getS16();
        this.video_form = bufferConverter.getS16();
        this.aperture_mode = bufferConverter.getS16();

        // These four values come after the fourteen shared with getBuffer, and this class only
        // reads them.
        this.video_or_snap = bufferConverter.getS16();
        this.isVideoRecord = bufferConverter.getS16();
        this.todo1 = bufferConverter.getS16();
        this.todo2 = bufferConverter.getS16();
    }

    @Override
    public String toString() {
        // Lists all eighteen fields, including the four that only arrive through setBuffer.
        return "CameraImageArgs{" +
                "jpegQual=" + jpegQual +
                ", saturation=" + saturation +
                ", brightness=" + brightness +
                ", contrast=" + contrast +
                ", sharpness=" + sharpness +
                ", shutter_time_max=" + shutter_time_max +
                ", sensor_gain_max=" + sensor_gain_max +
                ", wdr_enable=" + wdr_enable +
                ", wdr_level=" + wdr_level +
                ", wdr_contrast=" + wdr_contrast +
                ", wb_scene=" + wb_scene +
                ", video_fps=" + video_fps +
                ", video_form=" + video_form +
                ", aperture_mode=" + aperture_mode +
                ", video_or_snap=" + video_or_snap +
                ", isVideoRecord=" + isVideoRecord +
                ", todo1=" + todo1 +
                ", todo2=" + todo2 +
                '}';
    }


}
