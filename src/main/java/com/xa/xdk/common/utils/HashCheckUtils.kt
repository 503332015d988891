/*
 * Computes a file's MD5 by reading it through a DigestInputStream in 64 KB chunks. The digest is
 * returned as hex through HexString.valueOf with an empty separator. A missing file throws
 * FileNotFoundException.
 */
package com.xa.xdk.common.utils

import com.ralranix.agri.operation.session.util.HexString
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.security.DigestInputStream
import java.security.MessageDigest

class HashCheckUtils {
    companion object {
        fun md5(file: File): String {
            if (!file.exists()) throw FileNotFoundException(file.toString())
            FileInputStream(file).use { fis ->
	  		  val buffer = ByteArray(65536)
				DigestInputStream(fis, MessageDigest.getInstance("MD5")).use { dis ->
					while (dis.available() > 0) {
						// The bytes read are discarded; reading only serves to feed them into the
						// digest.
						dis.read(buffer)
					}
					return HexString.valueOf(dis.messageDigest.digest(), "")
				}
            }
        }
    }
}
