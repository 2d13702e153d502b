package com.syvonix.lib.applet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unzipping packages into a folder. */
public class ZipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entryNamesAreReadInTheCharsetGiven() throws Exception {
        File zip = folder.newFile("gbk.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
            out.putNextEntry(new ZipEntry("说明.txt"));
            out.write("text".getBytes(StandardCharsets.UTF_8));
        }
        File dest = new File(folder.getRoot(), "out");

        assertTrue(ZipUtil.unzip(zip.getPath(), dest.getPath(), null, "GBK"));

        File unzipped = new File(dest, "说明.txt");
        assertTrue(String.join(",", dest.list()), unzipped.exists());
        assertEquals("text", new String(Files.readAllBytes(unzipped.toPath()), StandardCharsets.UTF_8));
    }
}
