/*
 * Immutable holder of three integer ids for one home guide entry.
 */
package com.ralranix.guideandhelper.guide.adapter

class ItemHomeGuide(val imageId: Int, val shortDescriptionId: Int, val longDescriptionId: Int)
