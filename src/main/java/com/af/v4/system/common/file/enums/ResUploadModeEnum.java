package com.af.v4.system.common.file.enums;

/**
 * 资源上传类型
 */
public enum ResUploadModeEnum {

    SERVER("server"),
    BASE64("base64"),
    OSS("oss");

    private final String value;

    ResUploadModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按值获取上传类型，不支持时返回null
     */
    public static ResUploadModeEnum toType(String value) {
        for (ResUploadModeEnum mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
