/*
 * Checks that a string was signed by the holder of a Base64-encoded public key. verifySignature
 * rejects empty inputs, builds the key through parsePublicKey and hands it to verifyData, which
 * decodes the Base64 signature and checks it over the data's bytes using the algorithms named in
 * the two static fields. A malformed key, bad signature encoding, invalid key or failed check all
 * end as false, while a missing algorithm is rethrown as RuntimeException.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import decoder.StringDecoder;

public final class SignatureVerifier {
    public static final String TAG = StringDecoder.decode("", "");
    /**
     * Both algorithm names are assigned in the static initializer, so they are set before any
     * method of the class can run.
     */
    public static final String KEY_FACTORY_ALGORITHM;
    public static final String SIGNATURE_ALGORITHM;

    public static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null as empty, so a null or empty argument fails fast with a
        // warning before any key parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, StringDecoder.decode("", ""));
            return false;
        }
        try {
            return verifyData(parsePublicKey(base64PublicKey), signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, StringDecoder.decode("", "") + e.getMessage());
            return false;
        }
    }

    public static PublicKey parsePublicKey(String publicKey) throws IOException {
        try {
            // Flag 0 is Android's default Base64 decoding; the decoded bytes are read as an X.509
            // SubjectPublicKeyInfo key.
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, 0)));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is not turned into false; it escapes verifySignature too, since
            // only IOException is caught there.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String message = StringDecoder.decode("", "") + e;
            Log.w(TAG, message);
            throw new IOException(message);
        }
    }

    public static Boolean verifyData(PublicKey publicKey, String signedData, String signatureBase64) {
        byte[] decodedSignature;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input such as
            // bad padding, which is mapped to false here.
            decodedSignature = Base64.decode(signatureBase64, 0);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, StringDecoder.decode("", ""));
            return Boolean.FALSE;
        }
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signer must have encoded the
            // data the same way for the check to pass.
            signature.update(signedData.getBytes());
            if (!signature.verify(decodedSignature)) {
                Log.w(TAG, StringDecoder.decode("", ""));
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, StringDecoder.decode("", ""));
            return Boolean.FALSE;
        } catch (SignatureException e) {
            Log.e(TAG, StringDecoder.decode("", ""));
            return Boolean.FALSE;
        }
    }

    static {
        KEY_FACTORY_ALGORITHM = StringDecoder.decode("", "");
        SIGNATURE_ALGORITHM = StringDecoder.decode("", "");
    }
}
