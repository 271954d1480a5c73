/*
 * Contract for requests that carry a multipart body: string fields, File parts keyed by name, and
 * file paths, all read back through the getters.
 */
package com.melretia.damei.net;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface MultiPartRequest {

    /**
     * 添加上传的字符串
     *
     * @param key
     * @param value
     */
    void addStringUpload(String key, String value);

    /**
     * 添加上传的文件
     *
     * @param key      表示文件的键值
     * @param fileName 上传的文件
     */
    void addFileUpload(String key, File fileName);

    Map<String, String> getStringUploads();

    Map<String, File> getFileUploads();

    List<String> getFileNameUploads();
}
