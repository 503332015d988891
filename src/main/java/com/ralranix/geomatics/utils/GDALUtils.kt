/*
 * Reads the first feature of the first layer that has one in a vector file through GDAL/OGR and
 * returns that geometry's coordinates as LatLng points. The geometry goes through WKT into a JTS
 * Geometry so its coordinate array can be walked. A file that cannot be opened, or that has no
 * features, yields an empty list.
 */
package com.ralranix.geomatics.utils

import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.io.WKTReader
import com.dorravia.support.geo.LatLng
import org.gdal.gdal.gdal
import org.gdal.ogr.ogr

object GDALUtils {
    fun readShp(path: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        ogr.RegisterAll()
        gdal.SetConfigOption("GDAL_FILENAME_IS_UTF8", "YES")
        gdal.SetConfigOption("SHAPE_ENCODING", "")

        val strVectorFile = path //文件路径
        //打开文件
        val ds = ogr.Open(strVectorFile, 0);
        if (ds == null) {

            LogUtils.d("打开文件失败！");
            return points

        }
        //获取图层的个数
        val iLayerCount = ds.GetLayerCount();

        for (iLayer in 0 until iLayerCount) {
            val oLayer = ds.GetLayer(iLayer);
            oLayer.GetGeomType();

            val gf = oLayer.GetNextFeature();
            if (gf == null) {
                continue
            }
            val value = gf.GetGeometryRef().ExportToWkt()
            val reader = WKTReader()
            val geom: Geometry = reader.read(value)
            val coord = geom.coordinates
            for (i in coord.indices) {
                // JTS coordinates are x then y, so y is passed as latitude and x as longitude.
                val latLng = com.dorravia.support.geo.LatLng(coord[i].y, coord[i].x)
                points.add(latLng)
            }
            break;

        }

        return points
    }

}
