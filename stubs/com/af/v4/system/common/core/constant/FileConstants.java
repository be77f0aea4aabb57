package com.af.v4.system.common.core.constant;

import java.util.Map;

/**
 * Stand-in for the framework's file constants: file extension to resource type.
 */
public class FileConstants {

    public static final Map<String, String> RESOURCE_EXT_2_TYPE = Map.ofEntries(
            Map.entry("png", "image"), Map.entry("jpg", "image"), Map.entry("jpeg", "image"),
            Map.entry("gif", "image"), Map.entry("bmp", "image"),
            Map.entry("mp4", "video"), Map.entry("avi", "video"), Map.entry("mov", "video"),
            Map.entry("mp3", "audio"), Map.entry("wav", "audio"),
            Map.entry("txt", "document"), Map.entry("pdf", "document"), Map.entry("doc", "document"),
            Map.entry("docx", "document"), Map.entry("xls", "document"), Map.entry("xlsx", "document"),
            Map.entry("ppt", "document"), Map.entry("pptx", "document"), Map.entry("zip", "document"));
}
