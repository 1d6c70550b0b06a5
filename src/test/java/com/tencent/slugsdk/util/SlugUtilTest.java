package com.tencent.slugsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SlugUtilTest {

    /** Encrypt is for the private key's holder to read; Decrypt reads what that holder signed. */
    @Test
    public void encryptAndDecryptWorkWithTheOtherHalfOfAnRsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        String sealed = SlugUtil.Encrypt("openid=42", publicKey);
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("openid=42", new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT)),
                StandardCharsets.UTF_8));

        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String signed = Base64.encodeToString(cipher.doFinal("token".getBytes(StandardCharsets.UTF_8)),
                Base64.DEFAULT);
        assertEquals("token", SlugUtil.Decrypt(signed, publicKey));

        assertNull(SlugUtil.Encrypt("openid=42", "bm90IGEga2V5"));
        assertNull(SlugUtil.Decrypt(signed, ""));
    }
}
