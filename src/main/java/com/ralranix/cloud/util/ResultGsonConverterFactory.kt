/*
 * Builds Retrofit converters that use Gson to turn response bodies into objects and objects into
 * JSON request bodies. Each converter is handed a Gson type adapter for the declared type.
 * Response conversion also passes every parsed result to an optional ResultInterceptor, which can
 * reject it by throwing. Instances come only from create, which defaults to a plain Gson and no
 * interceptor.
 */
package com.ralranix.cloud.util

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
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

class ResultGsonConverterFactory private constructor(
    private val gson: Gson?,
    private val interceptor: ResultInterceptor?
) : Converter.Factory() {

    init {
        // This check backs the later gson!! calls, so they cannot fail on a null Gson.
        if (gson == null) {
            throw NullPointerException("gson == null")
        }
    }

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): CustomGsonResponseBodyConverter<*> {
        // This never returns null, so the factory claims every type Retrofit asks about, and
        // converter factories registered after it are not consulted.
        val adapter = gson!!.getAdapter(TypeToken.get(type!!)) as TypeAdapter<*>
        return CustomGsonResponseBodyConverter(gson, adapter, interceptor)
    }

    override fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        val adapter = gson!!.getAdapter(TypeToken.get(type!!)) as TypeAdapter<*>
        return CustomGsonRequestBodyConverter(gson, adapter)
    }


    class CustomGsonResponseBodyConverter<T> internal constructor(
        private val gson: Gson, private val adapter: TypeAdapter<T>,
        private val interceptor: ResultInterceptor?
    ) : Converter<ResponseBody, T> {

        override fun convert(value: ResponseBody): T {
            val jsonReader = gson.newJsonReader(value.charStream())
            // use closes the response body even when parsing or the interceptor throws.
            value.use {
                val result = adapter.read(jsonReader)
                // Rejects trailing content after the first value; for example, a body "{}{}" fails
                // here.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                // Runs only after a complete parse, and any exception it throws propagates out of
                // convert to the Retrofit call.
                interceptor?.interceptor(result)
                return result
            }
        }
    }


    class CustomGsonRequestBodyConverter<T> internal constructor(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<T, RequestBody> {

        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            // UTF-8 here matches the charset declared in MEDIA_TYPE.
            val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing flushes the writer into the buffer; reading the buffer before this step
            // could miss characters still held by the writer.
            jsonWriter.close()
            return buffer.readByteString().toRequestBody(MEDIA_TYPE)
        }

        companion object {
            private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()
            private val UTF_8 = Charset.forName("UTF-8")
        }
    }


    companion object {

        fun create(
            gson: Gson = Gson(),
            interceptor: ResultInterceptor? = null
        ): ResultGsonConverterFactory {
            return ResultGsonConverterFactory(gson, interceptor)
        }
    }
}
