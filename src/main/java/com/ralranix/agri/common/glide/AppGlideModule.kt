package com.ralranix.agri.common.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule as BaseAppGlideModule

/**
 * App-wide Glide module, lets Glide generate its API for the application
 */
@GlideModule
class AppGlideModule : BaseAppGlideModule()
