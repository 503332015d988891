/*
 * Holds the result of parsing a shapefile: the source path, the fixed header and the list of
 * shapes that SHPReader fills. Point, Polyline and Polygon share the Shape marker interface. The
 * two multi-point types parse their own record bodies from a BufferConverter placed just after the
 * record's shape type. Their from() methods read fields in a fixed order, so that order must match
 * the record layout byte for byte.
 */
package com.xa.xdk.core.util.shapefile

import com.ralranix.agri.operation.session.util.BufferConverter

class SHPFile {
	var path: String = ""
	var header = Header()
	/**
	 * Shapes are kept in file order; records of unsupported types are never added, so list indices
	 * may not match record numbers.
	 */
	var shapes = ArrayList<Shape>()
	
	class Header {
		var signature: Int = 0
		var fileLength: Int = 0
		var version: Long = 0
		var shapeType: Long = 0
		var minX: Double = 0.0
		var minY: Double = 0.0
		var maxX: Double = 0.0
		var maxY: Double = 0.0
		var minZ: Double = 0.0
		var maxZ: Double = 0.0
		var minM: Double = 0.0
		var maxM: Double = 0.0
		
		
		override fun toString(): String {
			return "Header(" +
					"signature=$signature, " +
					"fileLength=$fileLength, " +
					"version=$version, " +
					"shapeType=$shapeType, " +
					"minX=$minX, " +
					"minY=$minY, " +
					"maxX=$maxX, " +
					"maxY=$maxY, " +
					"minZ=$minZ, " +
					"maxZ=$maxZ, " +
					"minM=$minM, " +
					"maxM=$maxM)"
		}
	}
	
	
	interface Shape
	
	
	class Point(var x: Double = 0.0, var y: Double = 0.0): Shape {
		override fun toString(): String = "(x=$x, y=$y)"
		
	}
	
	
	class Polyline: Shape {
		var minX: Double = 0.0
		var minY: Double = 0.0
		var maxX: Double = 0.0
		var maxY: Double = 0.0
		var number: Int = 0
		var pointCount: Int = 0
		/**
		 * Only the first part's start index is stored here; the remaining part indices are read
		 * and discarded, so part boundaries after the first cannot be recovered.
		 */
		var parts: Int = 0
		var points = ArrayList<Point>()
		
		override fun toString(): String =
				"Polyline(minX=$minX, minY=$minY, maxX=$maxX, maxY=$maxY, number=$number, pointCount=$pointCount, parts=$parts, points=$points)"
		
		
		companion object {
			fun from(bc: BufferConverter): Polyline {
				return Polyline().also {
					it.minX = bc.getDouble()
					it.minY = bc.getDouble()
					it.maxX = bc.getDouble()
					it.maxY = bc.getDouble()
					it.number = bc.getS32()
					it.pointCount = bc.getS32()
					it.parts = bc.getS32()
					// This consumes the other number - 1 part indices to reach the point data.
					// With number = 3, two more ints are skipped; with number 0 or 1, repeat runs
					// zero times.
					repeat(it.number - 1) { _ -> bc.getS32() }
					// Each point takes 16 bytes, x then y as doubles, so a pointCount of 4
					// consumes 64 bytes.
					repeat(it.pointCount) { _ ->
						it.points.add(Point(bc.getDouble(), bc.getDouble()))
					}
				}
			}
		}
	}
	
	
	class Polygon: Shape {
		var minX: Double = 0.0
		var minY: Double = 0.0
		var maxX: Double = 0.0
		var maxY: Double = 0.0
		var number: Int = 0
		var pointCount: Int = 0
		var parts: Int = 0
		var points = ArrayList<Point>()
		
		override fun toString(): String =
				"Polygon (minX=$minX, minY=$minY, maxX=$maxX, maxY=$maxY, number=$number, pointCount=$pointCount, parts=$parts, points=$points)"
		
		
		companion object {
			fun from(bc: BufferConverter): Polygon {
				return Polygon().also {
					it.minX = bc.getDouble()
					it.minY = bc.getDouble()
					it.maxX = bc.getDouble()
					it.maxY = bc.getDouble()
					it.number = bc.getS32()
					it.pointCount = bc.getS32()
					it.parts = bc.getS32()
					// Same skip as in Polyline: this consumes the part indices after the first one
					// stored in parts.
					repeat(it.number - 1) { _ -> bc.getS32() }
					
					repeat(it.pointCount) { _ ->
						it.points.add(Point(bc.getDouble(), bc.getDouble()))
					}
				}
			}
		}
	}
	
	
	override fun toString(): String {
		// Only the shape count is printed, which keeps the output short for large files.
		return "ShapeFile(header=$header, records=${shapes.size})"
	}
	
	
	companion object {
		/**
		 * The derived values are POINT = 1, POLYLINE = 3 and POLYGON = 5; SHPReader compares each
		 * record's shape type against these numbers.
		 */
		val POINT = 1
		val POLYLINE = SHPFile.POINT + 2
		val POLYGON = SHPFile.POINT + 4
	}
}
