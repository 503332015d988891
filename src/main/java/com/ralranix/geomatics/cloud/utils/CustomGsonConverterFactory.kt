/*
 * Plugs Gson into Retrofit in both directions through one shared Gson instance.
 * responseBodyConverter and requestBodyConverter each look up Gson's TypeAdapter for the declared
 * type and wrap it. The response side reads the whole body, rejects trailing content and turns the
 * sign-in error statuses into an exception before any caller sees the result. The request side
 * serialises to UTF-8 JSON. Instances are built only through create, which defaults to a plain
 * Gson.
 */
package com.ralranix.geomatics.cloud.utils

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.ralranix.geomatics.cloud.exception.ErrorCode
import com.ralranix.geomatics.cloud.exception.RequestException
import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Gson converter of the geomatics services. A reply whose ApiResult status is one of the sign-in
 * errors (ErrorCode.Request, 4301..4305) becomes a RequestException; every other status reaches
 * the caller, which checks it (200 or 0, by service).
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    /**
     * Never returns null, so Retrofit hands every response type to this factory and consults no
     * converter factory added after it.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
        @Suppress("UNCHECKED_CAST")
        return CustomGsonResponseBodyConverter(gson, adapter as TypeAdapter<Any>)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
        @Suppress("UNCHECKED_CAST")
        return CustomGsonRequestBodyConverter(gson, adapter as TypeAdapter<Any>)
    }

    class CustomGsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
        Converter<ResponseBody, T> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {
            // use closes the body on every exit, including the throws below.
            value.use { responseBody ->
                val reader: JsonReader = gson.newJsonReader(responseBody.charStream())
                val result: T = adapter.read(reader)
                // A body such as {} {} parses its first value and then fails here instead of
                // silently dropping the rest.
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                // Only ApiResult replies are checked, and any other type returns as read; the when
                // has no else branch, so every status not listed falls through to the return.
                if (result is ApiResult<*>) {
                    when (result.status) {
                        ErrorCode.Request.ERROR_ACCESS_TOKEN,
                        ErrorCode.Request.ERROR_REFRESH_TOKEN,
                        ErrorCode.Request.ERROR_LOGIN,
                        ErrorCode.Request.ERROR_LOGIN_EXPIRE,
                        ErrorCode.Request.CLIENT_EXPIRED -> throw RequestException(result.status, result.message ?: "")
                    }
                }
                return result
            }
        }
    }

    class CustomGsonRequestBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<T, RequestBody> {

        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing flushes the writer's buffered characters into the okio Buffer; reading the
            // bytes before this could give a cut-off body.
            jsonWriter.close()
            return buffer.readByteString().toRequestBody(MEDIA_TYPE)
        }

        companion object {
            private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()
            private val UTF_8 = Charset.forName("UTF-8")
        }
    }

    companion object {
        /**
         * JvmOverloads gives Java callers both create() and create(Gson).
         */
        @JvmStatic
        @JvmOverloads
        fun create(gson: Gson = Gson()): CustomGsonConverterFactory {
            return CustomGsonConverterFactory(gson)
        }
    }
}
