/*
 * Persists config objects as UTF-8 JSON files in app-private storage, named <name>.config. load
 * deserializes into the runtime class of the default and falls back to that default when the file
 * is missing or reading or parsing throws. save serializes on a background thread, so a load right
 * after save may still see the old file.
 */
package com.ralranix.agri.common.config

import android.content.Context

import com.ralranix.agri.common.utils.GsonFactory

import java.io.IOException
import java.util.concurrent.Executors

class ConfigFileOperation {

    companion object {

        fun <T : Any> load(context: Context, name: String, defaultConfig: T): T {
            // Example: name "farm" reads file farm.config, and any null from loadJson yields
            // defaultConfig.
            return loadJson(context, "$name.config", defaultConfig.javaClass) ?: defaultConfig
        }

        fun save(context: Context, name: String, config: Any) {
            saveJson(context, "$name.config", config)
        }

        private fun <T> loadJson(context: Context, fileName: String, classOfT: Class<T>): T? {
            try {
                val configFile = context.getFileStreamPath(fileName)
                if (!configFile.exists()) {
                    return null
                }
                context.openFileInput(fileName).use { stream ->
                    val json = String(stream.readBytes(), Charsets.UTF_8)
                    return GsonFactory.gson.fromJson(json, classOfT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun saveJson(context: Context, fileName: String, obj: Any) {
            Executors.newSingleThreadExecutor().execute {
                try {
                    context.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
                        val json = GsonFactory.gson.toJson(obj, obj::class.java)
                        stream.write(json.toByteArray(Charsets.UTF_8))
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    }
}
