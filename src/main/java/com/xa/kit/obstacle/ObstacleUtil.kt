/*
 * Companion helpers for the obstacle store. Two of them build a square around a center point with
 * SimpleProjection: one returns its bounds and the other queries ObstacleDB for rows whose center
 * lies inside it. Two compute great-circle distance, and insert replaces every row of one source
 * in a single transaction. Database calls go through ObstacleDB.getDataBase(), so ObstacleDB.init
 * must have run first or they throw.
 */
package com.xa.kit.obstacle

import com.xa.kit.obstacle.database.ObstacleDB
import com.xa.kit.obstacle.database.entity.ObstacleData
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

class ObstacleUtil {

    companion object {
        /**
         * 根据半径查询数据
         */
        fun queryByHalfSpan(lat: Double, lng: Double, halfSpan: Double): List<ObstacleData> {
            val simpleProjection = SimpleProjection(lat, lng)
            // The corners at (-halfSpan, -halfSpan) and (halfSpan, halfSpan) around the center
            // supply the bounds, passed in the order minLat, maxLat, minLng, maxLng that
            // queryByRegion expects.
            val edge = simpleProjection.Point2GeoPoint(-halfSpan, -halfSpan)
            val edge1 = simpleProjection.Point2GeoPoint(halfSpan, halfSpan)
            return ObstacleDB.getDataBase().obstacle().queryByRegion(
                edge.latitude,
                edge1.latitude,
                edge.longitude,
                edge1.longitude
            )
        }

        /**
         * 计算视野范围的边界经纬度
         */
        fun calculateRegion(lat: Double, lng: Double, range: Double): List<Double> {
            val simpleProjection = SimpleProjection(lat, lng)
            val edge = simpleProjection.Point2GeoPoint(-range, -range)
            val edge1 = simpleProjection.Point2GeoPoint(range, range)
            // Same four values in the same order that queryByHalfSpan passes to queryByRegion, so
            // the list can be spread straight into that query.
            return arrayListOf(edge.latitude, edge1.latitude, edge.longitude, edge1.longitude)
        }


        /**
         * 计算两经纬度之间的距离
         */
        fun calculateDistance(origin: LatLng, destination: LatLng): Double {
            return calculateDistance(
                origin.latitude,
                origin.longitude,
                destination.latitude,
                destination.longitude
            )
        }

        /**
         * 计算两给定经纬度之间的距离
         */
        fun calculateDistance(
            originLat: Double, originLng: Double,
            destinationLat: Double, destinationLng: Double
        ): Double {
            val PI = Math.PI
            val EARTH_RADIUS = 6378137

            // Haversine formula on a sphere of radius 6378137 m, so the result is in metres.
            var originLatRad = originLat * PI / 180.0
            var destinationLatRad = destinationLat * PI / 180.0
            val s: Double = 2 * Math.asin(
                sqrt(
                    (Math.sin((originLatRad - destinationLatRad) / 2).pow(2) + (cos(originLatRad) * cos(
                        destinationLatRad
                    ) *
                            (Math.sin(
                                (originLng * PI / 180.0 - destinationLng * PI / 180.0) / 2
                            )).pow(2)))
                )
            ) * EARTH_RADIUS
            // Rounds to four decimals, e.g. 123.456789 becomes 1234567.89, then 1234568, then
            // 123.4568.
            val distance = (s * 10000).roundToLong() / 10000.0
            return distance.toDouble();
        }

        /**
         * 保存数据到数据库
         */
        fun insert(obstacleList: List<ObstacleData>){
            // The first element's source_id tags the whole batch, so every element should share
            // it; an empty list throws IndexOutOfBoundsException here.
            val tag = obstacleList[0].source_id
            val dataBase = ObstacleDB.getDataBase()
            // Delete and insert run in one transaction, so if the insert fails the deleted rows
            // are rolled back.
            dataBase.runInTransaction{
                dataBase.obstacle().deletleObstaclesByGuid(tag)
                dataBase.obstacle().insert(obstacleList)
            }

        }

    }
}
