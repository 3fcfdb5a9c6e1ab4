package com.rendalio.ppk20.Util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    /**
     * 获取存储根路径+/hlzx/
     */
    public static String getSaveFilesRootPath() {
        String resultPath = getSDCardPath();
        if ( TextUtils.isEmpty(resultPath) ) //如果SDCard不存在，就返回空字符串
            resultPath = "";
        else
            resultPath +="/hlzx/";
        return resultPath;
    }

    /**
     * 获取SDCard路径, 返回的路径以 / 结尾
     * @return SDCard的路径；如果SDCard不存在，就返回空字符串
     */
    public static String getSDCardPath() {

        // Empty unless storage is mounted; callers test the result with TextUtils.isEmpty.
        String resultPath = "";

        // 检查sd card 是否存在
        if ( isSDcardExist() ) {
            resultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }

        return resultPath;
    }

    /**
     * 检查sd card 是否存在
     */
    public static boolean isSDcardExist() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only and every other state report false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 寻找和创建文件路径的文件
     * @param fileFullPath 文件路径，可以是全路径，也可以是相对路径
     */
    public static File getOrCreateFile (String fileFullPath) {

        // 如果是空字符，那么直接返回null
        if ( TextUtils.isEmpty(fileFullPath) )
            return null;
        else { // 确保 fileFullPath 为全路径
            // indexOf must be 0, so this is a prefix test: "a/b.txt" becomes "<card path>/a/b.txt".
            // With an empty card path indexOf is 0 and nothing is prepended.
            if ( fileFullPath.indexOf(getSDCardPath()) != 0 ) // 如果SDCard路径没有包含在内， 就追加
                fileFullPath = getSDCardPath() + fileFullPath;
        }

        File fileRet = null;

        fileRet = new File(fileFullPath);

        // Only a missing file is created; an existing one is returned as is. A bare name (no card)
        // has the working directory as its parent.
        if ( !fileRet.exists() ) {

            // 先看如果上层目录存在不
            File parentFilelFile = fileRet.getAbsoluteFile().getParentFile();
            // If mkdirs fails, createNewFile throws and null is returned.
            if ( !parentFilelFile.exists() ) // 如果上层目录也不存在，那么先创建上层目录
                parentFilelFile.mkdirs();

            try {
                fileRet.createNewFile(); // 创建文件
            } catch (Exception e) {
                e.printStackTrace();
                fileRet = null; // 创建文件失败，则返回null
            }
        }

        return fileRet;
    }

    /**
     * Same prefix rule as getOrCreateFile, but a missing file gives null and nothing is created.
     */
    public static File getFileOnly (String fileFullPath) {

        if ( TextUtils.isEmpty(fileFullPath) )
            return null;
        else { // 确保 fileFullPath 为全路径
            if ( fileFullPath.indexOf(getSDCardPath())!= 0 ) // 如果SDCard路径没有包含在内， 就追加
                fileFullPath = getSDCardPath() + fileFullPath;
        }

        File fileRet = null;

        fileRet = new File(fileFullPath);

        if ( !fileRet.exists() ) {
            fileRet = null;
        }

        return fileRet;
    }
    /**
     * Uses the path as given, with no card prefix; a null path throws.
     */
    public static boolean checkFileIsExist(String fileFullPath){

        File  file=new File(fileFullPath);
        return file.exists();
    }
}
