package com.af.v4.system.common.file.entity;

import java.math.BigDecimal;

/**
 * 上传文件信息
 */
public class UploadFileInfo {

    private BigDecimal size;
    private String extension;
    private String resourceType;
    private String originalName;
    private String saveName;
    private String extraPath;
    private String savePath;

    public BigDecimal getSize() {
        return size;
    }

    public void setSize(BigDecimal size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
