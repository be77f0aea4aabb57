package com.af.v4.system.common.file.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 文件路径工具
 */
@Component
public class FilePathUtil {

    private final String rootPath;
    private final String downloadUrl;
    private final String minioEndpoint;

    public FilePathUtil(@Value("${file.root-path}") String rootPath,
                        @Value("${file.download-url}") String downloadUrl,
                        @Value("${minio.endpoint}") String minioEndpoint) {
        this.rootPath = rootPath;
        this.downloadUrl = downloadUrl;
        this.minioEndpoint = minioEndpoint;
    }

    public static String fileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    public String getFileExtraPathByServer(String resourceType) {
        return resourceType;
    }

    public String getFileFullPathByServer(String resourceType, String saveName) {
        return rootPath + "/" + resourceType + "/" + saveName;
    }

    public String getFileDownloadUrlByServer(String resourceType, String saveName) {
        return downloadUrl + "/" + resourceType + "/" + saveName;
    }

    public String getFileExtraPathByOSS(String resourceType, String bucketName) {
        return resourceType;
    }

    /**
     * OSS对象名
     */
    public String getFileFullPathByOSS(String resourceType, String saveName, String bucketName) {
        return resourceType + "/" + saveName;
    }

    public String getFileDownloadUrlByOSS(String resourceType, String saveName, String bucketName) {
        return minioEndpoint + "/" + bucketName + "/" + resourceType + "/" + saveName;
    }
}
