/*
 * Stores string and JSON values as files in a cache directory and evicts the least recently
 * accessed files. There is one FileCache per directory and process ID. put deletes any old file
 * for the key, writes the text to a file named by the key's hashCode and reports it to
 * FileCacheStore. FileCacheStore tracks total bytes, file count and per-file access times, and
 * deletes the oldest-accessed files while a limit would be passed. get records an access, reads
 * the file back and uses CacheExpiry to drop a value whose optional time header has expired or to
 * strip that header.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class FileCache {
    private FileCacheStore mCache;
    /**
     * Keyed by the absolute cache path plus "_" and the process ID, so the same directory used by
     * two processes gets two instances.
     */
    private static Map<String, FileCache> instances = new HashMap<String, FileCache>();

    public static FileCache getInstance(Context ctx) {
        return getInstance(ctx, "ACache");
    }

    /**
     * 获取实例
     */
    public static FileCache getInstance(Context ctx, String key) {
        // The folder sits under the context's cache directory and is named by key. The size limit
        // is 50,000,000 bytes and the count limit is Integer.MAX_VALUE.
        return getInstance(new File(ctx.getCacheDir(), key), 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static FileCache getInstance(File cacheDir, long maxSize, int maxCount) {
        // getAbsoluteFile() here and getAbsolutePath() below give the same path string, so a
        // second call for the same directory returns the stored instance.
        FileCache manager = instances.get(cacheDir.getAbsoluteFile() + getProcessKey());
        if (manager == null) {
            manager = new FileCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + getProcessKey(), manager);
        }
        return manager;
    }

    private static String getProcessKey() {
        return "_" + android.os.Process.myPid();
    }

    private FileCache(File cacheDir, long maxSize, int maxCount) {
        // Throws only when the directory is missing and cannot be created; an existing directory
        // is reused with the files already in it.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        mCache = new FileCacheStore(cacheDir, maxSize, maxCount);
    }

    // =======================================
    // ============ String数据 读写 ==============
    // =======================================

    /**
     * 保存 key-value
     *
     * @param key   保存的key
     * @param value 保存的数据
     */
    public void put(String key, String value) {
        mCache.removeFile(key); // 旧文件先移出统计,同一key重复写入不重复计数
        File file = mCache.getFile(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // addFile runs in finally, so the file is counted even after a failed write, using
            // whatever length it has on disk at that point.
            mCache.addFile(file);
        }
    }

    /**
     * 读取保存的缓存
     *
     * @param key 保存的key
     * @return String 保存的String数据
     */
    public String get(String key) {
        File file = mCache.touchFile(key);// 记录此文件最新访问时间
        String ret = null;
        if (file.exists()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(file));
                String str;
                String readString = "";
                // readLine drops line breaks, so a multi-line value comes back joined into one
                // line. JSON text still parses, because newlines between its tokens are only
                // whitespace.
                while ((str = in.readLine()) != null) {
                    readString += str;
                }
                // An expired value is deleted and get returns null; a value without a valid header
                // never expires.
                if (CacheExpiry.isExpired(readString)) {
                    // out of date
                    remove(key);
                } else {
                    ret = CacheExpiry.stripHeader(readString);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 保存 key-value
     *
     * @param key   保存的key
     * @param value 保存的JSON数据
     */
    public void put(String key, JSONObject value) {
        String valueStr = value.toString();
        put(key, valueStr);
    }

    /**
     * 读取JSONObject保存的缓存
     *
     * @param key 保存的key
     * @return JSONObject 保存的JSONObject数据
     */
    public JSONObject getAsJSONObject(String key) {
        String json = get(key);
        JSONObject jsonObject = null;
        try {
            // Any failure, including a missing value or text that is not a JSON object, is caught
            // and gives null.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 移除数据
     *
     * @param key 保存的key
     * @return boolean
     */
    public boolean remove(String key) {
        // Returns false when the file cannot be deleted, for example when it does not exist, and
        // the size and count then stay unchanged.
        return mCache.removeFile(key);
    }

    /**
     * cacheSize and cacheCount are atomics and fileTimes is a synchronized map, so each single
     * counter or map update is atomic across threads.
     */
    public class FileCacheStore {
        protected File cacheDir;
        private final AtomicLong cacheSize; // 保存文件大小信息
        private final AtomicInteger cacheCount; // 保存文件个数信息
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        private final long sizeLimit;
        private final int countLimit;

        private FileCacheStore(File cacheDir, long sizeLimit, int countLimit) {
            this.cacheDir = cacheDir;
            this.sizeLimit = sizeLimit;
            this.countLimit = countLimit;
            cacheSize = new AtomicLong();
            cacheCount = new AtomicInteger();
            // 扫描已存在cache文件列表,更新文件总大小
            scanExistingFiles();
        }

        /**
         * 扫描已存在cache文件列表,更新文件总大小,文件总数,文件最后修改时间(供缓存清理用)
         */
        private void scanExistingFiles() {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Totals are summed locally and written with set() once the listing is done.
                    // Each file's lastModified seeds its access time.
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += getFileSize(cachedFile);
                            count += 1;
                            fileTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        cacheSize.set(size);
                        cacheCount.set(count);
                    }
                }
            })).start();
        }


        /**
         * 添加文件
         *
         * @param file 需要添加的文件
         */
        private void addFile(File file) {
            // 查看当前缓存文件个数限制
            int curCacheCount = cacheCount.get();
            // Evicts until one more file fits under countLimit. With the Integer.MAX_VALUE limit
            // from getInstance(Context, String), this loop does not run.
            while (curCacheCount + 1 > countLimit) {
                // 删除最久未访问的文件
                cacheSize.addAndGet(-evictOldest());
                curCacheCount = cacheCount.addAndGet(-1);
            }
            cacheCount.addAndGet(1); // 文件个数+1

            // 查看当前缓存文件大小限制
            long valueSize = getFileSize(file);
            long curCacheSize = cacheSize.get();
            // Evicts until the new file fits. Example: with a limit of 100, a total of 90 and a
            // 30-byte file, oldest files are removed until the total is at most 70, and then 30 is
            // added.
            while (curCacheSize + valueSize > sizeLimit) {
                // 删除最久未访问的文件
                long size = evictOldest();
                curCacheSize = cacheSize.addAndGet(-size);
            }
            cacheSize.addAndGet(valueSize); // 文件大小+valueSize

            Long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            fileTimes.put(file, currentTime);
        }

        /**
         * 文件被访问了,记录文件最后访问时间(供缓存清理用)
         *
         * @param key 需要访问的文件
         * @return 访问的文件
         */
        private File touchFile(String key) {
            // The time is set on disk as well as in fileTimes, so the access order survives a
            // restart, because scanExistingFiles seeds fileTimes from lastModified.
            File file = getFile(key);
            Long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            fileTimes.put(file, currentTime);
            return file;
        }

        /**
         * 获取文件
         *
         * @param key 保存的key
         * @return 文件
         */
        private File getFile(String key) {
            // The file name is the key's hashCode in decimal, so a hashCode of -42 gives the file
            // "-42", and keys with equal hashCodes share one file.
            return new File(cacheDir, key.hashCode() + "");
        }

        /**
         * 移除指定键值的缓存文件
         *
         * @param key 保存的key
         * @return boolean
         */
        private boolean removeFile(String key) {
            File file = getFile(key);
            // The length is read before the delete because File.length returns 0 once the file is
            // gone.
            long size = getFileSize(file);
            fileTimes.remove(file);
            if (!file.delete()) {
                return false;
            }
            cacheSize.addAndGet(-size);
            cacheCount.addAndGet(-1);
            return true;
        }

        /**
         * 移除 最少访问的缓存文件
         *
         * @return 被移除文件的大小
         */
        private long evictOldest() {
            long oldestSize = 0;

            // Returning 0 leaves the caller's size total unchanged.
            if (fileTimes.isEmpty()) {
                return 0;
            }

            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            File oldestDirFile = null;
            // Iterating a synchronizedMap's view requires holding the map's lock. Only a strictly
            // older time replaces the current pick, so on a tie the entry met first in iteration
            // order is kept.
            synchronized (fileTimes) {
                Long oldestTime = null;
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestDirFile == null) {
                        oldestDirFile = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long lastModifyTime = entry.getValue();
                        if (lastModifyTime < oldestTime) {
                            oldestDirFile = entry.getKey();
                            oldestTime = lastModifyTime;
                        }
                    }
                }
            }
            oldestSize = getFileSize(oldestDirFile);
            // The entry leaves fileTimes once the file is gone, whether it was deleted now or was
            // already missing. The size read before the delete is returned for the caller to
            // subtract.
            if (oldestDirFile.delete() || !oldestDirFile.exists()) {
                fileTimes.remove(oldestDirFile);
            }
            return oldestSize;
        }

        /**
         * 获取文件大小
         *
         * @param file 保存的文件
         * @return 文件大小
         */
        private long getFileSize(File file) {
            return file.length();
        }
    }

    /**
     * The optional header is 13 digits of save time in milliseconds, a '-', a lifetime in seconds
     * and a space, followed by the value.
     */
    private static class CacheExpiry {

        private static boolean isExpired(String str) {
            return isExpiredBytes(str.getBytes());
        }

        /**
         * Example: for "0000000001000-5 x", the leading zeros are stripped to give a save time of
         * 1000 and a lifetime of 5 s. The value is expired once currentTimeMillis exceeds 1000 + 5
         * × 1000 = 6000.
         */
        private static boolean isExpiredBytes(byte[] bytes) {
            boolean isExpired = false;
            String[] dataInfo = parseHeader(bytes);
            if (dataInfo != null && dataInfo.length == 2) {
                String saveTimeStr = dataInfo[0];
                while (saveTimeStr.startsWith("0")) {
                    saveTimeStr = saveTimeStr.substring(1, saveTimeStr.length());
                }
                long saveTime = Long.valueOf(saveTimeStr);
                long deleteAfter = Long.valueOf(dataInfo[1]);
                if (System.currentTimeMillis() > saveTime + deleteAfter * 1000L) {
                    isExpired = true;
                }
            }

            return isExpired;
        }

        private static String stripHeader(String str) {
            if (str != null && hasHeader(str.getBytes())) {
                // Returns the text after the first space; text without a header comes back
                // unchanged.
                return str.substring(str.indexOf(' ') + 1, str.length());
            }
            return str;
        }

        private static boolean hasHeader(byte[] value) {
            // Needs more than 15 bytes, a '-' at index 13 and the first space after index 14, so
            // the lifetime field has at least one character.
            return value != null && value.length > 15 && value[13] == '-' && indexOfByte(value, ' ') > 14;
        }

        private static String[] parseHeader(byte[] value) {
            if (hasHeader(value)) {
                byte[] saveTimeBytes = copyRange(value, 0, 13);
                byte[] deleteAfterBytes = copyRange(value, 14, indexOfByte(value, ' '));
                return new String[]{new String(saveTimeBytes), new String(deleteAfterBytes)};
            }
            return null;
        }

        private static int indexOfByte(byte[] arr, char ch) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] copyRange(byte[] src, int from, int to) {
            if (to - from < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            } else {
                byte[] copy = new byte[to - from];
                // Copies to − from bytes, or fewer when src ends first, which leaves zero bytes at
                // the end of the copy. A range with to below from throws.
                System.arraycopy(src, from, copy, 0, Math.min(src.length - from, to - from));
                return copy;
            }
        }
    }
}
