/*
 * Parses a shapefile that is first loaded fully into memory. It reads the 100-byte header into an
 * SHPFile, then walks the records until the buffer ends. Shape types 1, 3 and 5 become shapes, and
 * all other types are skipped.
 */
package com.xa.xdk.core.util.shapefile

import com.ralranix.agri.common.utils.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import java.io.File

class SHPReader {
	fun ByteArray.toBigEndian(): Int {
		// Reverses the four bytes before BitConvert.toS32, so these fields are read in the
		// opposite byte order from that call's normal order.
		return BitConvert.toS32(this.reversedArray(), 0)
	}

	
	fun read(file: File): SHPFile {
		val shp = SHPFile().also {
			it.path = file.absolutePath
		}
		val bytes = file.readBytes()
		val bc = BufferConverter(bytes)
		
		shp.header.signature = bc.getBytes(4).toBigEndian()
		// The header takes 4 + 20 + 4 + 4 + 4 bytes, then eight doubles of 8 bytes, which totals
		// 100 bytes.
		bc.skip(20)
		shp.header.fileLength = bc.getBytes(4).toBigEndian()
		shp.header.version = bc.getU32()
		shp.header.shapeType = bc.getU32()
		
		shp.header.minX = bc.getDouble()
		shp.header.minY = bc.getDouble()
		shp.header.maxX = bc.getDouble()
		shp.header.maxY = bc.getDouble()
		shp.header.minZ = bc.getDouble()
		shp.header.maxZ = bc.getDouble()
		shp.header.minM = bc.getDouble()
		shp.header.maxM = bc.getDouble()
		
		while (bc.position() < bytes.size) {
			val recordNumber = bc.getBytes(4).toBigEndian()
			// contentLength counts 16-bit words and includes the 4-byte shape type read next.
			val contentLength = bc.getBytes(4).toBigEndian()
			val shapeType = bc.getS32()
			
			if (shapeType == SHPFile.POINT) {
				val point = SHPFile.Point().also {
					it.x = bc.getDouble()
					it.y = bc.getDouble()
				}
				shp.shapes.add(point)
			} else if (shapeType == SHPFile.POLYLINE) {
				shp.shapes.add(SHPFile.Polyline.from(bc))
			} else if (shapeType == SHPFile.POLYGON) {
				shp.shapes.add(SHPFile.Polygon.from(bc))
			} else {
				// The shape type has already been read, so 4 bytes are subtracted: a contentLength
				// of 10 means 20 bytes, and 16 are skipped.
				bc.skip(contentLength * 2 - 4)
			}
		}
		
		return shp
	}
}
