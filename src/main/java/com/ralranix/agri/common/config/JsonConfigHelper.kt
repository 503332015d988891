/*
 * Saves configuration objects and string maps as JSON in the app's private internal storage, all
 * through the shared GsonFactory Gson instance. Reads run on the caller's thread: load returns
 * null for a missing or unreadable file, while loadMap throws. Each write or delete goes to a
 * fresh single-thread executor, so it returns at once and only prints an IOException. These calls
 * also have no ordering relative to each other or to a later read of the same file.
 */
package com.ralranix.agri.common.config

import android.content.Context
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonWriter
import com.ralranix.agri.common.utils.GsonFactory
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.concurrent.Executors

class JsonConfigHelper {

    companion object {

        /**
         * A missing file yields null without an exception, and any parse or I/O failure is printed
         * and also yields null, so callers cannot tell the two cases apart.
         */
        fun <T> load(context: Context, fileName: String, classOfT: Class<T>): T? {
            try {
                val file = context.getFileStreamPath(fileName)
                if (!file.exists()) return null
                InputStreamReader(context.openFileInput(fileName), Charsets.UTF_8).use { reader ->
                    return GsonFactory.gson.fromJson(reader, classOfT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        @Throws(Throwable::class)
        fun loadMap(context: Context, fileName: String): Map<String, String> {
            // Unlike load, a missing file surfaces as FileNotFoundException, and parse errors
            // reach the caller uncaught.
            if (!context.getFileStreamPath(fileName).exists()) {
                throw FileNotFoundException(fileName)
            }
            context.openFileInput(fileName).use { ist ->
                InputStreamReader(ist).use { inputStreamReader ->
                    val gsonBuilder = GsonFactory.gson
                    // The anonymous TypeToken subclass keeps the generic key and value types at
                    // runtime, so Gson builds a map of strings.
                    return gsonBuilder.fromJson(inputStreamReader, object : TypeToken<LinkedTreeMap<String, String>>() {}.type)
                }
            }
        }

        fun saveMap(context: Context, fileName: String, config: LinkedTreeMap<String, String>) {
            // Each call gets its own executor, so two saves to the same file can run at the same
            // time in no fixed order.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                try {
                    // MODE_PRIVATE truncates an existing file, so the map fully replaces the
                    // earlier contents.
                    context.openFileOutput(fileName, Context.MODE_PRIVATE)
                        .use { fileOutputStream ->

                            JsonWriter(OutputStreamWriter(fileOutputStream)).use { jsonWriter ->
                                GsonFactory.gson.toJson(
                                    config,
                                    object : TypeToken<LinkedTreeMap<String, String>>() {}.type,
                                    jsonWriter
                                )
                            }
                        }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        fun save(context: Context, fileName: String, obj: Any) {
            // Create a new single-threaded executor
            val executor = Executors.newSingleThreadExecutor()
            // Submit a task to the executor
            executor.execute {
                try {
                    context.openFileOutput(fileName, Context.MODE_PRIVATE)
                        .use { outputStream ->
                            val out = OutputStreamWriter(outputStream, Charsets.UTF_8)
                            // Serializing against the runtime class of obj, not a declared type,
                            // writes the fields of the actual subclass.
                            JsonWriter(out).use { writer ->
                                GsonFactory.gson.toJson(obj, obj.javaClass, writer)
                            }
                        }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        fun delete(context: Context, fileName: String) {
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                try {
                    // The delete runs later on the worker thread, and its boolean result is not
                    // checked, so a failed removal goes unnoticed.
                    if (context.getFileStreamPath(fileName).exists())
                        context.getFileStreamPath(fileName).delete()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
