/*
 * Holds a mutable copy of the sixteen integer fields of an FCOutput5Data record, all starting at
 * 0. Callers read the public fields directly, and update is the only method, overwriting every
 * field from one record at once.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data

class FCOutput5 {
    var Status = 0
    var Mode = 0
    var Index = 0
    var Start = 0
    var Num = 0
    var Cmd = 0
    var CmdStatus = 0

    var State = 0
    var LinkStatus = 0
    var HeightMode = 0
    var ErrHandling = 0
    var SetStartFalg = 0
    var SafeMode = 0
    var TapandgoStatus = 0
    var ContinueMode = 0
    var OaMode = 0

    fun update(result: FCOutput5Data?) {
        // A null record leaves all fields at their previous values rather than resetting them.
        result ?: return
        Status = result.Status
        Mode = result.Mode
        Index = result.Index
        Start = result.Start
        Num = result.Num
        Cmd = result.Cmd
        CmdStatus = result.CmdStatus
        State = result.State
        LinkStatus = result.LinkStatus
        HeightMode = result.HeightMode
        ErrHandling = result.ErrHandling
        SetStartFalg = result.SetStartFalg
        SafeMode = result.SafeMode
        TapandgoStatus = result.TapandgoStatus
        ContinueMode = result.ContinueMode
        OaMode = result.OaMode
    }
}
