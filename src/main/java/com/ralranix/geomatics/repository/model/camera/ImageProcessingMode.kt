/*
 * Lists image processing modes, each with a numeric type and a Chinese description.
 */
package com.ralranix.geomatics.repository.model.camera

enum class ImageProcessingMode(var type: Int, var descripte: String) {

    FAST(1, "快速拼接"), NORMAL(2, "一般速度正射拼接"), THREE_DIMENSIONAL(3, "三维重建"), FAST_MODE(4, "快拼")
}
