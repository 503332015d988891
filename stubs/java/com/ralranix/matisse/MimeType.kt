// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse

/** The media types a pick may return, by MIME type. */
enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    WEBP("image/webp");

    companion object {
        /** All image types. */
        @JvmStatic
        fun ofImage(): Set<MimeType> = setOf(JPEG, PNG, GIF, BMP, WEBP)
    }
}
