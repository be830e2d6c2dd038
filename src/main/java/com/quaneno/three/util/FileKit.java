/*
 * Creates files and folders under the external storage root and picks a cache directory. Instance
 * methods resolve every name against SDPATH, which is captured once in the constructor.
 * writeToSDPATHFromInput chains createDir, createFile and a buffered stream copy, and reports any
 * failure by returning null. getDiskCacheDir is static and does not use SDPATH.
 */
package com.quaneno.three.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡的文件管理
 */
public class FileKit {

    /**
     * Ends in "/", so names passed to the methods are relative, with no leading slash.
     */
    private String SDPATH = null;

    public FileKit() {
        //得到当前外部存储设备的目录（存在用户手机上的可移除媒介，比如sd卡）
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    public String getSDPATH() {
        return SDPATH;
    }

    /**
     * External app cache is chosen when storage is mounted or not removable and
     * getExternalCacheDir is non-null. The null check matters because that call returns null when
     * external storage is unavailable. Otherwise the internal cache is used.
     */
    public static String getDiskCacheDir(Context context) {
        final String cachePath;
        //判断当前外存储目录是否正在挂载
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                //判断外存储是否可以移除
                !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            //获取外存储目录
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            //获取内存储目录
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    public File createFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile's result is ignored. An existing file is returned as it is, and the
        // FileOutputStream in writeToSDPATHFromInput then truncates it.
        file.createNewFile();
        return file;
    }

    public File createDir(String dir) throws IOException {
        File dirFile = new File(SDPATH + dir);
        // mkdir creates only the last level, so its parent must already exist. An existing folder
        // is simply returned.
        dirFile.mkdir();
        return dirFile;
    }

    public boolean isExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    public File writeToSDPATHFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            // path is joined directly to fileName. For example, path "img/" and fileName "a.png"
            // give SDPATH + "img/a.png", so path needs its own trailing slash.
            createDir(path);
            file = createFile(path + fileName);
            output = new FileOutputStream(file);
            //设置缓存
            byte buffer[] = new byte[1024];
            // Copies 1024 bytes at a time until read returns -1. Only len bytes of each read are
            // written, so the last short chunk is exact.
            int len;
            //写入到文件中
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // null tells the caller the copy failed. Bytes already written stay in the file.
            file = null;
        } finally {
            // Only the output stream is closed here. Closing the input stays with the caller.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
