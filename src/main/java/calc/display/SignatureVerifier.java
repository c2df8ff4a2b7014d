package calc.display;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's SHA1withRSA signature against the app's public key.
 */
public class SignatureVerifier {

    /**
     * True only when {@code base64Signature} is a valid signature of {@code signedData} by the
     * key. A key or signature that cannot be decoded throws; the caller counts that as invalid.
     */
    public static boolean verify(String base64PublicKey, String signedData, String base64Signature)
            throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(key);
        signature.update(signedData.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
    }
}
