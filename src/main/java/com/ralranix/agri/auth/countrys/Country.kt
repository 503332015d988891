/*
 * Loads the bundled phone.json asset into a list of country dial codes, each named in a language
 * chosen from the device locale. getCountryCodeData reads the whole asset into one string, parses
 * it as a JSON array, and takes lang, code and the locale-chosen name field from each object. On
 * an IO or JSON error it prints the stack trace and returns the entries parsed before the error,
 * which may be an empty list.
 */
package com.ralranix.agri.auth.countrys

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class Country(val code: Int, val name: String, val lang: String) {

    companion object {

        fun getCountryCodeData(context: Context): List<Country> {

            val countryList = mutableListOf<Country>()
            try {
                val inputStream = context.resources.assets.open("phone.json")
                val inputStreamReader = InputStreamReader(inputStream)
                val reader = BufferedReader(inputStreamReader)
                val sb = StringBuffer()
                var str: String? = null
                while (reader.readLine().also { str = it } != null) {
                    sb.append(str)
                }
                reader.close()
                val json = sb.toString()
                val jsonArray = JSONArray(json)
                val key = getLangKey(context)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val lang = jsonObject.getString("lang")
                    val code = jsonObject.getInt("code")
                    // getString throws if an object lacks this key, which ends the loop at that
                    // entry.
                    val name = jsonObject.getString(key)
                    countryList.add(Country(code, name, lang))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return countryList
        }

        private fun getLangKey(context: Context): String {
            // Only the locale country CN selects the "name" field; US or an empty country falls
            // back to "en".
            return when (context.resources.configuration.locale.country) {
                "CN" -> {
                    "name"
                }
                else -> {
                    "en"
                }
            }
        }
    }
}
