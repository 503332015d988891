/*
 * Lets Retrofit turn JSON response bodies into typed objects, and typed request objects into JSON
 * bodies, through one Gson instance. A response body is parsed whole with the adapter for the
 * declared type, and trailing content is rejected. Any ApiResult whose status is 0 or at least 300
 * is thrown as a RequestException, so callers receive only successful results. A request value is
 * written as UTF-8 JSON into an in-memory buffer.
 */
package com.ralranix.member.net.util

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.ralranix.member.net.ApiResult
import com.ralranix.member.net.exception.RequestException
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

class CustomGsonConverterFactory private constructor(private val gson: Gson?) : Converter.Factory() {

    /**
     * create never passes null, so this check only backs the non-null uses of gson below.
     */
    init {
        if (gson == null) throw NullPointerException("gson == null")
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CustomGsonResponseBodyConverter<*> {
        // The adapter is looked up from the full declared type, so generic ApiResult payloads keep
        // their element type.
        val adapter: TypeAdapter<*> = gson!!.getAdapter(TypeToken.get(type))
        @Suppress("UNCHECKED_CAST")
        return CustomGsonResponseBodyConverter<Any>(gson, adapter as TypeAdapter<Any>)
    }


    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>?,
        methodAnnotations: Array<out Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody> {
        val adapter: TypeAdapter<*> = gson!!.getAdapter(TypeToken.get(type))
        @Suppress("UNCHECKED_CAST")
        return CustomGsonRequestBodyConverter<Any>(gson, adapter as TypeAdapter<Any>)
    }




    class CustomGsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
        Converter<ResponseBody, T> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {
            // use closes the body when parsing ends, whether it returns or throws.
            value.use { responseBody ->
                val reader: JsonReader = gson.newJsonReader(responseBody.charStream())
                val result: T = adapter.read(reader)
                // After one value, anything left other than the end of the document, e.g. a second
                // JSON object, fails the call.
                if (reader.peek()!= JsonToken.END_DOCUMENT){
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                //status 为 0 或 >= 300 视为请求失败
                if (result is ApiResult<*>){
                    // Example: status 200 passes, while 0 or 404 throws with the server message,
                    // or with an empty string when the message is null.
                    if (result.status>=300 || result.status==0){
                        throw RequestException(result.status,result.message?:"")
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
            val writer = OutputStreamWriter(buffer.outputStream(),
                UTF_8
            )
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing the writer flushes the buffered characters into the buffer before it is
            // read.
            jsonWriter.close()
            return RequestBody.create(
                MEDIA_TYPE, buffer.readByteString()
            )
        }

        companion object {
            private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()
            private val UTF_8 = Charset.forName("UTF-8")
        }
    }

    companion object {
        @JvmOverloads
        fun create(gson: Gson = Gson()): CustomGsonConverterFactory {
            return CustomGsonConverterFactory(gson)
        }
    }
}
