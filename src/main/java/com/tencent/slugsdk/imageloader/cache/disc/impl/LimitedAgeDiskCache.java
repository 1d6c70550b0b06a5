package com.tencent.slugsdk.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache with ability to control the lifetime of cached files. If cached file is older than defined maximum age
 * then it will be deleted from cache when it is requested.
 *
 * @see BaseDiskCache
 */
public class LimitedAgeDiskCache extends BaseDiskCache {

	/**
	 * Max cached diskCache file live time (in milliseconds).
	 */
	private final long	maxFileAge;
	/**
	 * Load time in milliseconds per file. Synchronized because reads and writes can come from
	 * several threads.
	 */
	private final Map<File, Long> loadingDates = Collections.synchronizedMap(new HashMap<File, Long>());

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param maxAge
	 *            Max diskCache file live time (in seconds).
	 */
	public LimitedAgeDiskCache(File cacheDir , File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxAge) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		// For example, 86400 seconds becomes 86,400,000 ms.
		this.maxFileAge = maxAge * 1000 ;// to milliseconds
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param maxAge
	 *            Max diskCache file live time (in seconds).
	 */
	public LimitedAgeDiskCache(File cacheDir , long maxAge) {
		// No reserve directory.
		this(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param reserveCacheDir
	 *            Reserve diskCache dir
	 * @param maxAge
	 *            Max diskCache file live time (in seconds).
	 */
	public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir,long maxAge) {
		this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	/**
	 * Age is checked only on access. An expired file is deleted here, but its File object is still
	 * returned.
	 */
	@Override
	public File get(String imageUri) {
		File file = super.get(imageUri);
		if (file != null && file.exists()) {
			boolean cached;
			Long loadingDate = loadingDates.get(file);
			if (loadingDate == null) {
				cached = false;
				// For a file not seen yet, its modification time stands in for the load time and
				// is remembered below.
				loadingDate = file.lastModified();
			} else {
				cached = true;
			}

			// Strictly greater, so a file exactly maxFileAge old is kept. With 3,600,000 ms, a
			// file loaded at t is deleted at t+3,600,001.
			if (System.currentTimeMillis() - loadingDate > maxFileAge) {
				file.delete();
				loadingDates.remove(file);
			} else if (!cached) {
				loadingDates.put(file, loadingDate);
			}
		}
		return file;
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		boolean saved = super.save(imageUri, imageStream, listener);
		// Runs even when the save returned false.
		rememberUsage(imageUri);
		return saved;
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		boolean saved = super.save(imageUri, bitmap);
		rememberUsage(imageUri);
		return saved;
	}

	@Override
	public boolean remove(String imageUri) {
		// The file is looked up before super removes it, so its entry is dropped too.
		loadingDates.remove(getFile(imageUri));
		return super.remove(imageUri);
	}

	@Override
	public void clear() {
		super.clear();
		loadingDates.clear();
	}

	/**
	 * Sets the file time and the map to the same instant, so after a restart lastModified yields
	 * the same age.
	 */
	private void rememberUsage(String imageUri) {
		File file = getFile(imageUri);
		long currentTime = System.currentTimeMillis();
		file.setLastModified(currentTime);
		loadingDates.put(file, currentTime);
	}
}
