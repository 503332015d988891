/*
 * Process-wide singleton that keeps the ordered list of warning groups and publishes it through
 * warningGroup. ErrorStackReceiver receives Warning broadcasts and routes the put or remove action
 * to addWarning or removeWarning. Those methods find the group by groupId, and addWarning creates
 * a group titled "Error" when none exists. Every change posts the same list instance. Registration
 * is tracked by isRegist, and an unregister attempt made while registered clears all groups.
 */
package com.ralranix.geomatics.survey.component.alarm.warningboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import timber.log.Timber

object WarningGroupManager {

    /**
     * postValue hands the value to the main thread, so changes made from the receiver reach
     * observers there; it always carries the same list object.
     */
    val warningGroup = MutableLiveData<List<WarningGroup>>()
    private val list = arrayListOf<WarningGroup>()

    /**
     * One lazily created receiver, so the object unregistered is the same one that was registered.
     */
    private val errorReceiver by lazy { ErrorStackReceiver() }

    private var isRegist: Boolean = false

    fun registerReceiver(context: Context) {
        // Dropping an earlier registration first (which also clears groups) makes repeated calls
        // register only once.
        unRegisterReceiver(context)

        val intent = IntentFilter()
        intent.addAction(Warning.INTENT_ACTION_PUT)
        intent.addAction(Warning.INTENT_ACTION_REMOVE)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        context.registerReceiver(errorReceiver, intent, Context.RECEIVER_NOT_EXPORTED)

        isRegist = true
    }

    fun unRegisterReceiver(context: Context) {
        // Returns early when not registered, so groups are not cleared in that case.
        if (!isRegist) return
        try {
            context.unregisterReceiver(errorReceiver)
            isRegist = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // In finally, groups are cleared even when unregisterReceiver throws, though isRegist
            // then stays true.
            cleanGroup()
        }
    }

    private fun containGroup(id: Int): Boolean {
        var exist = false
        list.forEach {
            if (it.id == id) {
                exist = true
                // return@forEach only ends the current lambda call; the loop keeps going, which
                // does not change the result.
                return@forEach
            }
        }

        return exist
    }

    fun getGroup(id: Int): WarningGroup? {
        list.forEach {
            if (it.id == id) {
                // Inside the inline forEach this returns from getGroup itself with the first group
                // whose id matches.
                return it
            }
        }

        return null
    }

    fun indexOf(id: Int): Int {
        list.forEachIndexed { index, warningGroup ->
            if (warningGroup.id == id)
                return index
        }

        return -1
    }

    fun getGroupByIndex(index: Int): WarningGroup? {
        // Out-of-range indexes, including negative ones, give null instead of throwing.
        return if (index < list.size && index >= 0) list[index]  else null
    }

    /**
     * 添加警告气泡分组
     */
    fun addGroup(newGroup: WarningGroup) {
        // A group whose id is already present is ignored and nothing is posted.
        if (!containGroup(newGroup.id)) {
            list.add(newGroup)
            warningGroup.postValue(list)
        }
    }

    /**
     * 清理给分组列表
     */
    fun cleanGroup() {
        list.clear()
        warningGroup.postValue(list)
    }

    /**
     * 添加警告至分组
     */
    fun addWarning(warning: Warning) {
        // Group order follows the first warning seen for each groupId; a new group is appended
        // after the existing ones.
        val index = indexOf(warning.groupId)
        if (index < 0) {
            val newGroup = WarningGroup(warning.groupId, "Error")
            newGroup.put(warning)
            list.add(newGroup)
        }
        else {
            getGroupByIndex(index)?.put(warning)
        }

        warningGroup.postValue(list)
    }

    fun removeWarning(warning: Warning) {
        val index = indexOf(warning.groupId)
        // A warning for an unknown group is dropped without posting an update.
        if (index < 0) {
            return
        }
        getGroupByIndex(index)?.remove(warning)

        warningGroup.postValue(list)
    }

    class ErrorStackReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Drops intents without an action, and extras that are not a Warning are ignored.
            if (intent == null || intent.action == null) return
            val action = intent.action!!
            val warning = intent.getParcelableExtra<Parcelable>(Warning.EXTRA_WARNING)
            if (warning is Warning) {
                Timber.d("收到Warning: $warning, action: $action")

                // Any other action is ignored, although the filter registers only these two.
                when(action) {
                    Warning.INTENT_ACTION_PUT-> addWarning(warning)
                    Warning.INTENT_ACTION_REMOVE-> removeWarning(warning)
                }
            }
        }
    }
}
