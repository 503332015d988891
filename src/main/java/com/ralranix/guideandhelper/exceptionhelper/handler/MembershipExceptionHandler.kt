/*
 * Maps a MembershipException to a prepared Solution by its numeric code. On first access, six
 * consecutive codes are drawn from the shared membership counter. The init block then adds five
 * entries, each tagged with one of those codes as a string. getSolution relies on
 * getSolutionIndex, which scans the list in order, and turns a miss into null.
 */
package com.ralranix.guideandhelper.exceptionhelper.handler

import com.ralranix.guideandhelper.exceptionhelper.exception.BaseExceptionCode
import com.ralranix.guideandhelper.exceptionhelper.exception.MembershipException
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import java.util.LinkedList

object MembershipExceptionHandler : IExceptionHandler {
    /**
     * Public and mutable, so callers can append entries that the lookup will also scan.
     */
    override var solutionList = ArrayList<Solution>()

    // Each code takes the next value of the shared membership counter
    val CODE_DIFFENERCES_OF_P = ++BaseExceptionCode.CODE_MEMBERSHIP_EXCEPTION

    val CODE_UPLOAD_FAILED_MAGNETIC = ++BaseExceptionCode.CODE_MEMBERSHIP_EXCEPTION

    val CODE_UPLOAD_FAILED_CAMERA = ++BaseExceptionCode.CODE_MEMBERSHIP_EXCEPTION

    val CODE_UPLOAD_FAILED_LATITUDE = ++BaseExceptionCode.CODE_MEMBERSHIP_EXCEPTION

    val CODE_UPLOAD_FAILED_AREA = ++BaseExceptionCode.CODE_MEMBERSHIP_EXCEPTION

    /**
     * Last of six codes; if the counter still held 400000, the codes run from 400001 to 400006, so
     * this one is 400006.
     */
    val CODE_DIGITAL_OFFLINE_ONGROUND = ++BaseExceptionCode.CODE_MEMBERSHIP_EXCEPTION


    override fun getSolutionIndex(e: Exception):Int {
        val index = -1
        // Any other exception type makes this cast throw ClassCastException instead of returning
        // -1.
        val membershipException = e as MembershipException
        val size = solutionList.size
        for (i in 0 until size) {
            // Codes are stored as strings, so the Int code is converted first; if codes repeat,
            // the first match wins.
            if(solutionList[i].code == membershipException.code.toString()) return i;
        }
        return index
    }

    override fun getSolution(e: Exception):Solution? {
        val index = getSolutionIndex(e)
        // A negative index means no entry matched, for example CODE_UPLOAD_FAILED_CAMERA, which
        // has no entry.
        if (index < 0) return null
        return solutionList[index]
    }


    /**
     * Runs after all the code fields are set, since Kotlin initialises members in declaration
     * order.
     */
    init{
        val steps1 = LinkedList<String>().apply {
            add("没有地区限制，但中国大陆以外区域可能存在网络速度慢的问题，网速慢可能导致数据上传下载速度慢，甚至失败，客户需要自行确认当地网络是否满足使用服务的要求。")
        }
        solutionList.add(
            Solution(
                message = "数据处理服务是否有地区限制",
                solution = steps1,
                code = CODE_DIFFENERCES_OF_P.toString()
            )
        )

        val steps2 = LinkedList<String>().apply {
            add("PNG格式，可以在手机、PC上直接浏览。")
        }
        solutionList.add(
            Solution(
                message = "成果导出的高清图是什么格式",
                solution = steps2,
                code = CODE_UPLOAD_FAILED_LATITUDE.toString()
            )
        )

        val steps3 = LinkedList<String>().apply {
            add("将自己测绘的数据成果分享给其他人使用，分享后自己和分享对象都可以使用被分享的数据成果，分享可以取消。")
        }
        solutionList.add(
            Solution(
                message = "成果分享具体是指", solution = steps3,
                code = CODE_UPLOAD_FAILED_AREA.toString()
            )
        )

        val steps4 = LinkedList<String>().apply {
            add("待收费相关方案明确后再定。")
        }
        solutionList.add(
            Solution(
                message = "服务购买成功之后如何开具发票",
                code = CODE_UPLOAD_FAILED_MAGNETIC.toString(), solution = steps4
            )
        )

        val steps5 = LinkedList<String>().apply {
            add("①初期随极侠赠送服务不可取消，不能申请退款\n" +
                    "②后期对新用户提供1周免费试用期，付款后不可取消\n" +
                    "(或者付款一周内免费取消)，具体与业务中心协商后确定")
        }
        solutionList.add(
            Solution(
                code = CODE_DIGITAL_OFFLINE_ONGROUND.toString(), message = "增值服务订单可以取消吗",
                solution = steps5
            )
        )
    }
}
