/*
 * Mutable area totals, each defaulting to 0.0 until filled in.
 */
package com.ralranix.cloud.agri.model

class Statistics {
    var personal_area_size = 0.0//个人面积
    var team_area_size = 0.0//团队面积
    var today_personal_area_size = 0.0//今日作业面积
}
