/*
 * Sets a fixed order for upload steps: execute runs preDeploy, then deploy, then postDeploy, all
 * on the same UploadContext. The pre and post hooks do nothing unless overridden.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.utils.route.UploadContext

/**
 * 上传信息
 */
abstract class BaseDeployer {
    /**
     * If a step throws, the steps after it do not run.
     */
    @Throws(UploadException::class)
    fun execute(uc: UploadContext) {
        preDeploy(uc)
        deploy(uc)
        postDeploy(uc)
    }

    @Throws(UploadException::class)
    open fun preDeploy(uc: UploadContext) {}
    @Throws(UploadException::class)
    abstract fun deploy(uc: UploadContext)
    @Throws(UploadException::class)
    open fun postDeploy(uc: UploadContext) {}
}
