package com.ralranix.geomatics.utils

import org.greenrobot.eventbus.EventBus

object Bus {

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun post(obj:Any){
        // Events with no subscriber for their exact class are dropped, not queued or posted.
        if (EventBus.getDefault().hasSubscriberForEvent(obj.javaClass)){
            EventBus.getDefault().post(obj)
        }
    }
    /**
     * The sticky copy is kept even with no subscriber yet, so a later subscriber receives it.
     */
    fun postSticky(obj:Any){
        EventBus.getDefault().postSticky(obj)
    }

    fun removeAllStickyEvents(){
        EventBus.getDefault().removeAllStickyEvents()
    }
}
