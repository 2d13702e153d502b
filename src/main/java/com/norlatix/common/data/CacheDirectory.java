/*
 * Treats a directory as a key-value store in which each key names a file directly inside it, read
 * and written through SyncFile. Each constructor creates the directory before use. Listing runs
 * under the lock SyncFile.lockFor returns for this directory, so hasEntry, hasEntries and clear
 * each see a listing taken under that lock. CacheObserver lets callers watch the directory for
 * changes.
 */
package com.norlatix.common.data;

import android.os.FileObserver;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CacheDirectory extends SyncFile {

	public CacheDirectory(File parent, String child) {
		super(parent, child);
		mkdirs();
	}

	public CacheDirectory(String path) {
		super(path);
		mkdirs();
	}

	public CacheDirectory(String parent, String child) {
		super(parent, child);
		mkdirs();
	}
	/**
	 * Differs from putString only in calling appendText instead of writeText on the entry file.
	 */
	public void putText(String key,String value){
		SyncFile entry = new SyncFile(this, key);
		entry.appendText(value);
	}
	
	public void putString(String key,String value){
		SyncFile entry = new SyncFile(this, key);
		entry.writeText(value);
	}
	
	public void putSerializable(String key,Serializable value){
		SyncFile entry = new SyncFile(this, key);
		entry.saveObject(value);
	}
	
	public void putBytes(String key,byte[] data){
		SyncFile entry = new SyncFile(this, key);
		entry.writeBytes(data);
	}

	/**
	 * Scans entry names one by one; an unlistable or empty directory answers false.
	 */
	public boolean hasEntry(String key) {
		if (hasEntries()) {
			for (SyncFile entry : listFiles()) {
				if (entry.getName().equals(key))
					return true;
			}
		}
		return false;
	}

	public boolean hasEntries() {
		SyncFile[] entries = listFiles();
		return !((entries == null) || (entries.length == 0));
	}

	public boolean deleteEntry(String key) {
		return new SyncFile(this, key).delete();
	}

	public long entryLength(String key) {
		return new SyncFile(this, key).length();
	}

	/**
	 * Stops at the first file that fails to delete and returns false, and files already removed
	 * stay gone. An empty directory counts as cleared.
	 */
	public boolean clear() {
		if (hasEntries()) {
			for (SyncFile entry : listFiles()) {
				if (!entry.delete())
					return false;
			}
		}
		return true;
	}

	public long lastModifiedOf(String key) {
		return new SyncFile(this, key).lastModified();
	}

	public String getString(String key) {
		return new SyncFile(this, key).readText();
	}
	
	public ArrayList<String> getStringList(String key) {
		return new SyncFile(this, key).readLines();
	}

	public byte[] getBytes(String key) {
		return new SyncFile(this, key).readBytes();
	}

	public Serializable getSerializable(String key) {
		return new SyncFile(this, key).loadObject();
	}

	@Override
	public SyncFile[] listFiles() {
		synchronized (SyncFile.lockFor(this)) {
			String[] entries = list();
			if (entries != null) {
				int count = entries.length;
				SyncFile[] files = new SyncFile[count];
				for (int i = 0; i < count; i++)
					files[i] = new SyncFile(this, entries[i]);
				return files;
			}
		}
		return null;
	}

	@Override
	public String[] list() {
		synchronized (SyncFile.lockFor(this)) {
			return super.list();
		}
	}

	/**
	 * Inner class bound to an enclosing CacheDirectory. Subclasses supply FileObserver's onEvent
	 * and watch this directory's absolute path with the given event mask.
	 */
	public abstract class CacheObserver extends FileObserver {
		public CacheObserver(int mask) {
			super(CacheDirectory.this.getAbsolutePath(), mask);
		}
	}
}
