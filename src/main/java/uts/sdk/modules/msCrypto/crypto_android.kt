/*
 * Computes hashes, HMAC signatures, Base64 conversions, a keyed byte XOR and random UUIDs, and
 * deletes files. All of these are static helpers on a companion object, so Java callers can reach
 * them through @JvmStatic. Each helper is independent and shares no state, and text inputs are
 * encoded as UTF-8 first. Failures are caught and turned into an empty string, or into false for
 * deletion, so callers see no exception for the cases handled.
 */
package uts.sdk.modules.msCrypto

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

class crypto_android {
    companion object {
        @JvmStatic
        fun hmacSHA256(key : String, data : String) : String {
            // A 32-byte HMAC-SHA256 tag comes back as 44 Base64 characters with no line breaks; an
            // unsupported algorithm or a rejected key returns "" instead.
            try {
                val mac = Mac.getInstance("HmacSHA256");
                mac.init(SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"));
                val str = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8));
                return Base64.encodeToString(str, Base64.NO_WRAP);
            } catch (e : NoSuchAlgorithmException) {
                return "";
            } catch (e : InvalidKeyException) {
                return "";
            }

        }
        @JvmStatic
        fun toMD5Hash(str : String) : String {
            try {
                val md = MessageDigest.getInstance("MD5");
                md.update(str.toByteArray(Charsets.UTF_8));
                val digest = md.digest();
                val hexString = StringBuilder();
                for (i in digest.indices) {
                    // Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff" and
                    // the 16 digest bytes give 32 lowercase hex characters.
                    hexString.append(String.format("%02x", digest[i]));
                }
                return hexString.toString();
            } catch (e : NoSuchAlgorithmException) {
                return "";
            }
        }
        @JvmStatic
        fun toHMAC_SHA1(key : String, data : String) : String {
            try {
                val mac = Mac.getInstance("HmacSHA1");
                mac.init(SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA1"));
                val str = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8));
                return Base64.encodeToString(str, Base64.NO_WRAP);
            } catch (e : Exception ) {
                return "";
            }
        }
        @JvmStatic
        fun strToBase64(str : String) : String {
            try {
                val data = str.toByteArray(StandardCharsets.UTF_8);
                return Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (e : Exception) {
                return "";
            }
        }
        @JvmStatic
        fun base64ToStr(base64String : String) : String {
            try {
                // Malformed Base64 makes decode throw, and the catch turns that into "".
                val data = Base64.decode(base64String, Base64.NO_WRAP);
                return String(data, Charsets.UTF_8);
            } catch (e : Exception) {
                return "";
            }
        }
        @JvmStatic
        fun getUUID() : String {
            return UUID.randomUUID().toString();
        }

        @JvmStatic
        fun toTelsavanSign(appID : String, key : String) : String {
            try {
                val bytesArr = appID.toByteArray(Charsets.UTF_8);
                val keyArr = key.toByteArray(Charsets.UTF_8);
                val byteBufferArr = ByteArray(bytesArr.size);
                var currentChar : Byte;
                var currentCharArr : Int;
                for (i in 0..< byteBufferArr.size) {
                    byteBufferArr[i] = 0;
                }
                for (i in 0..< bytesArr.size) {
                    // The key repeats cyclically, so with a 3-byte key index 4 uses key index 1.
                    // An empty key makes the modulo divide by zero, which the catch below turns
                    // into "". For example, 'A' (0x41) xor '[' (0x5B) is 26, so 'A' is kept.
                    currentChar = (bytesArr[i].toInt() xor keyArr[i % keyArr.size].toInt()).toByte();
                    currentCharArr = currentChar.toInt();
                    // XOR results of 0 or 26 keep the original byte
                    if (currentCharArr != 0 && currentCharArr != 26) {
                        byteBufferArr[i] = currentChar;
                    } else {
                        byteBufferArr[i] = bytesArr[i];
                    }
                }
                // The mixed bytes are decoded back as UTF-8, so the result need not match the byte
                // count of appID.
                return String(byteBufferArr,Charsets.UTF_8);
            } catch (e : Exception) {
                return "";
            }
        }
        @JvmStatic
        fun deleteFile(path : String) : Boolean {
            val filePath = Paths.get(path);
            try {
                // A missing file or a non-empty directory makes delete throw, which is reported as
                // false.
                Files.delete(filePath);
                return true;
            }catch (e : Exception) {
                return false;
            }
        }
    }
}
