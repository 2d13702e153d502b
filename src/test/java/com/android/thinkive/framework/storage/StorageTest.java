package com.android.thinkive.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework's key-value storage in the database, and its encrypted form without the key. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void databaseStorageKeepsAndRemovesValues() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseStorage storage = new DatabaseStorage(context);
        storage.saveData("name", "first");
        // Saving the same key again replaces the value.
        storage.saveData("name", "second");
        // A fresh instance reads the same database, so values outlive the instance that wrote
        // them.
        assertEquals("second", new DatabaseStorage(context).loadData("name"));
        storage.removeData("name");
        // A removed key loads as null.
        assertNull(storage.loadData("name"));
    }

    @Test
    public void encryptedSaveWithoutTheKeyKeepsThePlainValue() {
        // Constant.AES_KEY is not in the tree, so encryption fails and the value is stored as given
        DatabaseStorage storage = new DatabaseStorage(RuntimeEnvironment.getApplication());
        storage.saveEncryptData("secret", "value");
        assertEquals("value", storage.loadData("secret"));
    }
}
