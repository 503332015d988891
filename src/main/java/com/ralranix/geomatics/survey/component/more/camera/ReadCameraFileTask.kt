/*
 * Reads a camera's directory listing from one endpoint and reports progress as it goes. It first
 * asks for the number of directories. It then requests each directory's info by 1-based index and
 * publishes every result as progress. A null result at any step aborts the task with an exception.
 */
package com.ralranix.geomatics.survey.component.more.camera

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetDirInfoData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetDirInfoResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetDirSizeResult
import com.ralranix.geomatics.survey.utils.executor.AbstractProgressTask

class ReadCameraFileTask(private val session: ISession, private val endPoint: IEndPoint) :
    AbstractProgressTask<Any, Boolean>() {


    override fun run(): Boolean {
        onProgress("正在读取目录总数")
        val dirInfoData = GetDirInfoData()
        dirInfoData.currentNum = 1
        val cmd = CommandManager.cameraCommand.getCameraDirListSize(dirInfoData)
        // The timeout is 5000 ms with no retry. A null result throws, so a failed count query ends
        // the task before any directory is read.
        val response = session.call(cmd).setTo(endPoint).timeout(5000).retry(0).execute()
        val result = response.result ?: throw NullPointerException("get dir size result null")
        val size = result.size
        publishProgress("目录数" + size)
        if (size > 0) {
            // Indices run from 1 to size inclusive, so a size of 3 sends requests 1, 2 and 3. A
            // size of 0 skips the loop, and the task still returns true.
            for (i in 1..size) {
                val infoData = GetDirInfoData()
                infoData.currentNum = i
                val cmd = CommandManager.cameraCommand.getCameraDirInfo(infoData)
                val response = session.call(cmd).setTo(endPoint).timeout(5000).retry(0).execute()
                val result =
                    response.result ?: throw NullPointerException("cmd result null")
                publishProgress(result)
            }
        }
        return true
    }


}
