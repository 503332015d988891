/*
 * Links a SectorThumbBoardView to an image that it keeps rotated toward the sector's midpoint,
 * offset by the board's base rotation. It rotates in init, on each onChanging callback and in
 * setData, which first replaces the board's data.
 */
package com.xa.kit.widget.thumbboard

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.xa.xdk.R

class RightVerticalAtomizerControllerWidget @JvmOverloads constructor(
	context: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
	
	init {
		LayoutInflater.from(context).inflate(R.layout.layout_right_vertical_atomizer_controller, this)
		
		// This sets the image for the board's initial data before any touch input.
		rotateAtomizer(atomizer.data)
		
		atomizer.onChanging { view, data ->
			rotateAtomizer(data)
			Log.d("AtomizerView4", "start:${data.valueStart}  end:${data.valueEnd}")
		}
		
		atomizer.invalidate()
	}

	private fun rotateAtomizer(data: SectorThumbBoardView.Data) {
		
		var rotatation = atomizer.data.rotatation
		// Unflipped example: base 45, start 0 and end 90 give 45 + 90 / 2 = 90.
		val angle = data.valueEnd + data.valueStart
		// when flipped, the sector middle is mirrored around the base rotation
		if (atomizer.data.flip)
			rotatation = -(angle / 2 - rotatation)
		else
			rotatation += angle / 2
		ivAtomizer.rotation = rotatation
	}
	
	fun setData(data: SectorThumbBoardView.Data) {
		atomizer.data = data
		rotateAtomizer(data)
		// The board is redrawn after the data swap so the sector matches the rotated image.
		atomizer.invalidate()
	}
	
	private val atomizer
		get() = findViewById<SectorThumbBoardView>(R.id.view_atomizer)
	
	private val ivAtomizer
		get() = findViewById<ImageView>(R.id.iv_atomizer)
}
