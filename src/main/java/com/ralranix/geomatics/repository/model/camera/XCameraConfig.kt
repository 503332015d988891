/*
 * Derives aerial-survey flight parameters from a camera's focal length, pixel width and sensor
 * size, together with overlap and ground-resolution targets. calculate turns the target resolution
 * into flightHeight and then into the two shot spacings, and calculateByHeight runs the same
 * geometry in reverse from flightHeight. setValues and the camera setter recompute at once. Plain
 * fields such as targetResolution or the overlaps do not recompute, so calculate must follow a
 * direct change to them.
 */
package com.ralranix.geomatics.repository.model.camera

class XCameraConfig(mCamera: XCamera) {

    companion object {

        private const val DEFAULT_OVERLAP_HOR = 70
        private const val DEFAULT_OVERLAP_VER = 70
        private const val DEFAULT_RESOLUTION = 50

        //快速模式 gsd 35
        private const val FAST_MODE_GSD = 35

        /**
         * Builds a separate config so nothing the caller holds is changed. targetResolution is a
         * plain field, so calculate has to run again after it is set.
         */
        fun getHoriStepByResolution(camera: XCamera, resolution: Int): Double {
            val config = XCameraConfig(camera)
            config.setDefaultValue()
            config.targetResolution = resolution
            config.calculate()
            return config.horiStep
        }

        /**
         * Ignores horizontalStep and always returns 5.
         */
        fun calculateTurningSpeed(horizontalStep: Double): Int {
            return 5
        }
    }

    /**
     * The property initializer does not pass through the setter, so the constructor's camera is
     * stored as given. Only later assignments are cloned and trigger calculate.
     */
    var camera: XCamera = mCamera
        set(value) {
            field = value.clone()
            calculate()
        }

    //航向 旁向 重叠率
    var verticalOverlap: Int = DEFAULT_OVERLAP_VER
    var horizontalOverlap: Int = DEFAULT_OVERLAP_HOR

    //目标分辨率
    var targetResolution: Int = DEFAULT_RESOLUTION
    var isMultispectral: Boolean = false

    //旁向与航向距离
    var vtStep = 0.0
    var horiStep = 0.0

    //飞行高度
    var flightHeight = 0.0

    //转弯速度
    var turningSpeed = 0.0

    //飞行速度
    var speed = 8.0

    var model = ImageProcessingMode.NORMAL

    // PP_INDEX_NONE = 0,
    // PP_INDEX_NDVI = 1
    // PP_INDEX_GNDVI = 2
    var vegetationIndex = 0

    //0 不保存，1 保存影像源图片
    var saveRawPhoto = 0

    //0 不多镜头编号，非0 多镜头编号
    var multiCameraInit = 0

    var imageUploadingMode = ImageUploadingMode.UAV

    // 0: ppk off
    // 1: ppk on
    var ppkEnabled = 0

    //图像产品列表
    var productList = emptyList<Int>().toMutableList()
    var pictureQuality = 55
    var obstacleEnabled = true

    //默认图像产品 1、2，并计算初始参数
    init {
        productList = ArrayList()
        productList.add(1)
        productList.add(2)
        // Runs after every property initializer above, so the defaults are in place when calculate
        // reads them.
        calculate()
    }

    /**
     * 设置重叠率 分辨率
     * @param hor
     * @param ver
     * @param res
     */
    fun setValues(hor: Int, ver: Int, res: Int) {
        this.horizontalOverlap = hor
        this.verticalOverlap = ver
        this.targetResolution = res
        calculate()
    }

    //设置默认值 70 50
    fun setDefaultValues() {
        setValues(DEFAULT_OVERLAP_HOR, DEFAULT_OVERLAP_VER, DEFAULT_RESOLUTION)
    }


    // 经过该方法计算出水平步长，飞行高度等重要参数
    fun calculate() {
        val focalLength = camera.focalLength
        val pixelWidth = camera.pixelWidth
        val sensorWidth = camera.sensorWidth
        val sensorHeight = camera.sensorHeight
        // Flight height grows linearly with the target resolution. For example, resolution 50,
        // focal length 10, pixel width 4000 and sensor width 10 give 50 * 10 * 4000 / 10 / 1000 =
        // 200.
        val targetResolution = targetResolution
        //根据目标GSD（cm/pix）计算距离
        flightHeight =
            targetResolution * focalLength.toDouble() * pixelWidth.toFloat() / sensorWidth.toDouble() / 1000f
        // For a multispectral camera below resolution 10, flightHeight still changes, but the
        // steps keep their previous values.
        if (!isMultispectral || targetResolution >= 10) {
            //计算不同分辨率距离改变了
            val dis_vtStep =
                sensorHeight.toDouble() * flightHeight / focalLength.toDouble() * (1 - this.verticalOverlap / 100.0f)
            // Continuing the example with 70% overlap, horiStep = 10 * 200 / 10 * 0.3 = 60, and a
            // sensor height of 8 gives vtStep = 48. An overlap of 100 gives a step of 0.
            val dis_horiStep =
                sensorWidth.toDouble() * flightHeight / focalLength.toDouble() * (1 - this.horizontalOverlap / 100.0f)
            this.vtStep = dis_vtStep
            this.horiStep = dis_horiStep
        }
        this.turningSpeed = calculateTurningSpeed(horiStep).toDouble()

    }

    fun setDefaultValue() {
        setValues(DEFAULT_OVERLAP_HOR, DEFAULT_OVERLAP_VER, DEFAULT_RESOLUTION)
    }

    fun setFastModeValue() {
        setValues(DEFAULT_OVERLAP_HOR, DEFAULT_OVERLAP_VER, FAST_MODE_GSD)
    }

    /*判断是否是快速模式*/
    fun isFastModeValue(): Boolean {
        // True only when all three values match the fast-mode set, so changing either overlap
        // makes it false.
        return targetResolution == FAST_MODE_GSD && verticalOverlap == DEFAULT_OVERLAP_VER && horizontalOverlap == DEFAULT_OVERLAP_HOR
    }


    /**
     * 根据相机与飞行高度自动计算参数分辨率与步长
     */
    fun calculateByHeight() {
        val focalLength = camera.focalLength
        val pixelWidth = camera.pixelWidth
        val sensorWidth = camera.sensorWidth
        val sensorHeight = camera.sensorHeight
        // This is the inverse of calculate. With the same camera, a flightHeight of 190 gives
        // 47.5, which is truncated to 47. flightHeight is not adjusted to match, and the steps are
        // recomputed whatever isMultispectral is.
        val targetResolution = 1000 * flightHeight * sensorWidth.toDouble() / (pixelWidth * focalLength)
        this.targetResolution = targetResolution.toInt()
        val dis_vtStep =
            sensorHeight.toDouble() * flightHeight / focalLength.toDouble() * (1 - this.verticalOverlap / 100.0f)
        val dis_horiStep =
            sensorWidth.toDouble() * flightHeight / focalLength.toDouble() * (1 - this.horizontalOverlap / 100.0f)
        this.vtStep = dis_vtStep
        this.horiStep = dis_horiStep
        this.turningSpeed = calculateTurningSpeed(horiStep).toDouble()
    }

    override fun toString(): String {
        return "CameraConfig{" +
                "mCamera=" + camera.toString() +
                ", mVerticalOverlap=" + verticalOverlap +
                ", mHorizontalOverlap=" + horizontalOverlap +
                ", mTargetResolution=" + targetResolution +
                ", mVtStep=" + vtStep +
                ", mHoriStep=" + horiStep +
                ", mFlightHeight=" + flightHeight +
                ", mTurningSpeed=" + turningSpeed +
                "}"
    }


}
