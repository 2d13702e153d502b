package com.norlatix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlatix.common.data.CryptoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

/** Files encrypted under a public key, read back with its private key. */
@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileLongerThanOneKeyBlockIsEncryptedWhole() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        StringBuilder text = new StringBuilder();
        for (int i = 0; text.length() < 1000; i++) {
            text.append("line ").append(i).append('\n');
        }
        File src = folder.newFile("report.txt");
        File dest = folder.newFile("report.enc");
        Files.write(src.toPath(), text.toString().getBytes("UTF-8"));

        assertTrue(RSAUtils.encryptFile(src.getPath(), dest.getPath(), keys.getPublic()));
        // each 256-byte block of the output reads back as the next part of the file
        byte[] encrypted = Files.readAllBytes(dest.toPath());
        StringBuilder read = new StringBuilder();
        for (int at = 0; at < encrypted.length; at += 256) {
            read.append(RSAUtils.decrypt(keys.getPrivate(), CryptoUtils.encode(Arrays.copyOfRange(encrypted, at, at + 256))));
        }
        assertEquals(text.toString(), read.toString());
    }
}
