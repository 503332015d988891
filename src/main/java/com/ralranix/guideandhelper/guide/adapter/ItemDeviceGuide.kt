/*
 * Holds the drawable and string resource IDs shown on one device guide page.
 */
package com.ralranix.guideandhelper.guide.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class ItemDeviceGuide(@DrawableRes val imageId: Int,
                      @StringRes val descriptionId: Int)
