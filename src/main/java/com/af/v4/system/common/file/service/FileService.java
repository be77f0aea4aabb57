/*
 * Accepts uploaded files or text and checks their mode, extension and save name. It then stores
 * them in one of three ways: writing them to the local disk, sending them to an object store
 * through MinioService, or returning them as Base64. For disk and object-store modes the bytes are
 * written first, and saveFileEntity then saves a metadata row to t_files; that row's map, with the
 * new id, becomes the result data. FilePathUtil supplies paths and download URLs from the resource
 * type, save name and bucket. Other public methods look rows up by name or id and mark a row
 * deleted through its f_state column.
 */
package com.af.v4.system.common.file.service;

import com.af.v4.system.api.model.LoginUser;
import com.af.v4.system.common.core.constant.FileConstants;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.core.proxy.jpa.IConditionProxy;
import com.af.v4.system.common.core.proxy.jpa.IEntityServiceProxy;
import com.af.v4.system.common.core.service.ApplicationService;
import com.af.v4.system.common.file.entity.TextMultipartFile;
import com.af.v4.system.common.file.entity.UploadFileInfo;
import com.af.v4.system.common.file.enums.ResUploadModeEnum;
import com.af.v4.system.common.file.utils.FilePathUtil;
import com.af.v4.system.common.plugins.core.CalculateUtil;
import com.af.v4.system.common.plugins.core.CommonTools;
import com.af.v4.system.common.plugins.core.ConvertTools;
import com.af.v4.system.common.security.utils.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileService.class);

    /**
     * Injected collaborators; all fields are final and the service keeps no mutable state of its
     * own.
     */
    private final IEntityServiceProxy entityService;
    private final MinioService minioService;

    private final ApplicationService applicationService;

    private final FilePathUtil filePathUtil;

    public FileService(IEntityServiceProxy entityService,
                       MinioService minioService,
                       ApplicationService applicationService,
                       FilePathUtil filePathUtil) {
        this.entityService = entityService;
        this.minioService = minioService;
        this.applicationService = applicationService;
        this.filePathUtil = filePathUtil;
    }

    /**
     * Validation runs in a fixed order: the mode, then the extension, then the save name (in
     * SERVER mode only). All of it happens before any bytes are written, so a rejected request
     * leaves no file or row behind. bucketName and saveName may be null, and the shorter overloads
     * pass null for both.
     */
    public FileUploadResult uploadFile(MultipartFile file, String resUploadMode, String operator, String formType, String useType, String bucketName, String saveName) {

        // 获取资源上传类型
        ResUploadModeEnum resUploadTypeEnum = ResUploadModeEnum.toType(resUploadMode);
        // An unrecognized mode string is rejected here instead of reaching the default branch of
        // the switch below.
        if (resUploadTypeEnum == null) {
            throw new ServiceException("不支持该资源上传类型：" + resUploadMode);
        }

        // 获取文件名
        String fileName = file.getOriginalFilename();
        assert fileName != null;

        // 获取文件信息（大小以MB计）
        UploadFileInfo fileInfo = new UploadFileInfo();
        // Size is stored in MB to 4 decimals, so 524288 bytes gives 0.5.
        fileInfo.setSize(CalculateUtil.div(file.getSize(), FileUtils.ONE_MB, 4));
        fileInfo.setExtension(FilePathUtil.fileExt(fileName));
        // The extension returned by fileExt is the lookup key. An extension missing from the map
        // leaves the resource type null, and the upload is refused in every mode, BASE64 included.
        fileInfo.setResourceType(FileConstants.RESOURCE_EXT_2_TYPE.get(fileInfo.getExtension()));
        if (fileInfo.getResourceType() == null) {
            throw new ServiceException("当前资源类型不支持上传：" + fileInfo.getExtension());
        }
        fileInfo.setOriginalName(fileName);
        // A caller-supplied saveName is used as is. When it is null, the name is a UUID from
        // getUUID(true) plus the original extension, so the stored name does not depend on the
        // original file name.
        fileInfo.setSaveName(Objects.requireNonNullElseGet(saveName, () -> CommonTools.getUUID(true) + "." + fileInfo.getExtension()));

        // 按上传类型处理
        FileUploadResult result;
        switch (resUploadTypeEnum) {
            case SERVER:
                // Only the disk branch checks the save name, because there it becomes part of a
                // filesystem path.
                if (!isRelativeSubPath(fileInfo.getSaveName())) {
                    throw new ServiceException("文件名不合法：" + fileInfo.getSaveName());
                }
                // 构建上传路径
                fileInfo.setExtraPath(filePathUtil.getFileExtraPathByServer(fileInfo.getResourceType()));
                fileInfo.setSavePath(filePathUtil.getFileFullPathByServer(fileInfo.getResourceType(), fileInfo.getSaveName()));
                Map<String, Object> entity = uploadFileToServer(file, fileInfo, operator, formType, useType);
                result = new FileUploadResult(true, entity);
                break;
            case BASE64:
                // Base64 mode writes nothing and saves no row; the data map holds only the encoded
                // content.
                entity = uploadFileToBase64(file);
                result = new FileUploadResult(true, entity);
                break;
            case OSS:
            default:
                // 构建上传路径
                fileInfo.setExtraPath(filePathUtil.getFileExtraPathByOSS(fileInfo.getResourceType(), bucketName));
                fileInfo.setSavePath(filePathUtil.getFileFullPathByOSS(fileInfo.getResourceType(), fileInfo.getSaveName(), bucketName));
                entity = uploadFileToOSS(file, fileInfo, operator, formType, useType, bucketName);
                result = new FileUploadResult(true, entity);
                break;
        }
        return result;
    }

    public FileUploadResult uploadFile(MultipartFile file, String resUploadMode, String operator, String formType, String useType) {
        return uploadFile(file, resUploadMode, operator, formType, useType, null, null);
    }

    /**
     * Accepts a name only if, after normalization, it has no root, does not begin with a ".."
     * element and is not empty. For example, "img/a.png" passes and "/etc/a" fails on its root.
     * "a/../../b" normalizes to "../b" and fails, and "a/.." normalizes to an empty path and
     * fails.
     */
    private static boolean isRelativeSubPath(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        Path path = Paths.get(name).normalize();
        return path.getRoot() == null && !path.startsWith("..") && !path.toString().isEmpty();
    }

    public FileUploadResult uploadFile(MultipartFile file, String resUploadMode) {
        return uploadFile(file, resUploadMode, null, null, null);
    }

    /**
     * Wraps the text in a TextMultipartFile named fileName, so the extension of fileName decides
     * the resource type just as it does for a real upload.
     */
    public FileUploadResult uploadText(String content, String fileName, String resUploadMode, String operator, String formType, String useType, String bucketName, String saveName) {
        MultipartFile file = new TextMultipartFile(fileName, content);
        return uploadFile(file, resUploadMode, operator, formType, useType, bucketName, saveName);
    }

    public FileUploadResult uploadText(String content, String fileName, String resUploadMode) {
        return uploadText(content, fileName, resUploadMode, null, null, null, null, null);
    }


    /**
     * 上传到服务器
     *
     * @param file     文件
     * @param fileInfo 文件信息
     * @param operator 操作人
     * @param formType 表单类型
     * @param useType  资源使用类型
     */
    private Map<String, Object> uploadFileToServer(MultipartFile file, UploadFileInfo fileInfo, String operator, String formType, String useType) {
        // uploadFile set the save path before this call. copyInputStreamToFile creates any missing
        // parent directories and overwrites an existing file at that path.
        String path = fileInfo.getSavePath();

        // 在本地创建文件
        File fileDir = new File(path);
        try {
            FileUtils.copyInputStreamToFile(file.getInputStream(), fileDir);
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so no t_files row is saved for a failed write.
            throw new RuntimeException(e);
        }
        String downloadPath = filePathUtil.getFileDownloadUrlByServer(fileInfo.getResourceType(), fileInfo.getSaveName());
        return saveFileEntity(ResUploadModeEnum.SERVER, fileInfo, downloadPath, path, operator, formType, useType);
    }

    /**
     * 上传Base64
     *
     * @param file     文件
     */
    private Map<String, Object> uploadFileToBase64(MultipartFile file) {
        try {
            Map<String, Object> m = new HashMap<>(1);
            // getBytes reads the whole file into memory before encoding.
            m.put("base64", ConvertTools.base64Encode(file.getBytes()));
            return m;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 上传到oss
     *
     * @param file       文件
     * @param fileInfo   文件信息
     * @param operator   操作人
     * @param formType   表单类型
     * @param useType    使用类型
     * @param bucketName 存储桶名称
     */
    private Map<String, Object> uploadFileToOSS(MultipartFile file, UploadFileInfo fileInfo, String operator, String formType, String useType, String bucketName) {

        // 验证存储桶
        if (bucketName == null) {
            // A null bucket falls back to the application name, both for the upload and for the
            // download URL built below.
            bucketName = applicationService.getApplicationName();
        }
        String downloadPath;
        try {
            // Any exception from the store aborts the upload before the metadata row is saved.
            minioService.upload(file, fileInfo.getSavePath(), bucketName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        downloadPath = filePathUtil.getFileDownloadUrlByOSS(fileInfo.getResourceType(), fileInfo.getSaveName(), bucketName);
        return saveFileEntity(ResUploadModeEnum.OSS, fileInfo, downloadPath, fileInfo.getSavePath(), operator, formType, useType);
    }

    /**
     * Soft-deletes a record by partially saving the row with only id and f_state set. The mode is
     * validated, but this method removes no stored bytes.
     */
    public FileUploadResult deleteFile(Integer id, String resUploadMode) {
        // 获取资源上传类型
        ResUploadModeEnum resUploadTypeEnum = ResUploadModeEnum.toType(resUploadMode);
        if (resUploadTypeEnum == null) {
            throw new ServiceException("不支持该资源上传类型：" + resUploadMode);
        }

        JSONObject row = new JSONObject();
        row.put("id", id);
        row.put("f_state", "删除");
        JSONObject entityResult = entityService.partialSave("t_files", row);

        FileUploadResult result = new FileUploadResult(true, entityResult.toMap());
        switch (resUploadTypeEnum) {
            case SERVER:
            case BASE64:
            case OSS:
            default:
                break;
        }
        return result;
    }

    /**
     * 保存文件信息
     *
     * @param resUploadModeEnum 资源上传类型
     * @param fileInfo          文件信息
     * @param downloadPath      下载地址
     * @param operator          操作人
     * @param useType           资源使用类型
     * @param formType          表单类型
     * @param realPath          文件存放路径
     */
    private Map<String, Object> saveFileEntity(ResUploadModeEnum resUploadModeEnum,
                                               UploadFileInfo fileInfo,
                                               String downloadPath,
                                               String realPath,
                                               String operator,
                                               String formType,
                                               String useType) {

        JSONObject filesEntity = new JSONObject();
        // A missing operator is taken from the current login user's username. If no user is logged
        // in, it stays null, and org.json's put with a null value leaves the f_operator key out.
        if (operator == null) {
            LoginUser loginUser = SecurityUtils.getLoginUser();
            if (loginUser != null) {
                operator = loginUser.getUsername();
            }
        }
        // Null use and form types default to "Default" and "file", so those columns are filled in
        // every saved row.
        if (useType == null) {
            useType = "Default";
        }
        if (formType == null) {
            formType = "file";
        }
        filesEntity.put("f_filename", fileInfo.getSaveName());
        filesEntity.put("f_real_name", fileInfo.getOriginalName());
        // f_stock_id is always 0, and the use type is written to both f_use_type and fusetype.
        filesEntity.put("f_stock_id", 0);
        filesEntity.put("f_filetype", fileInfo.getExtension());
        filesEntity.put("f_downloadpath", downloadPath);
        filesEntity.put("f_realpath", realPath);
        filesEntity.put("f_file_size", fileInfo.getSize());
        filesEntity.put("f_operator", operator);
        filesEntity.put("f_form_type", formType);
        filesEntity.put("f_type", fileInfo.getResourceType());
        filesEntity.put("f_use_type", useType);
        filesEntity.put("f_upload_mode", resUploadModeEnum.getValue());
        filesEntity.put("fusetype", useType);

        // partialSave returns the saved row, but only its id is copied back. The returned map is
        // therefore the entity built here plus the generated id.
        filesEntity.put("id", entityService.partialSave("t_files", filesEntity).getString("id"));
        return filesEntity.toMap();
    }

    /**
     * Returns the first row whose original name matches, or an empty object when none match.
     * Several uploads can share an original name, so which row comes first depends on the order of
     * the query result.
     */
    public JSONObject getFileByRealName(String realName) {
        LOGGER.info("根据实际文件名查询文件信息，实际文件名：{}", realName);
        IConditionProxy condition = IEntityServiceProxy.getCondition();
        condition.eq("f_real_name", realName);
        JSONArray results = entityService.getByCondition("t_files", condition);
        if (!results.isEmpty()) {
            return results.getJSONObject(0);
        }
        return new JSONObject();
    }

    /**
     * Same lookup as getFileByRealName, but it matches the stored save name instead of the
     * original name.
     */
    public JSONObject getFileByFileName(String fileName) {
        LOGGER.info("根据文件名查询文件信息，文件名：{}", fileName);
        IConditionProxy condition = IEntityServiceProxy.getCondition();
        condition.eq("f_filename", fileName);
        JSONArray results = entityService.getByCondition("t_files", condition);
        if (!results.isEmpty()) {
            return results.getJSONObject(0);
        }
        return new JSONObject();
    }

    public JSONObject getFileById(Integer id) {
        LOGGER.info("根据文件id查询文件信息，文件id：{}", id);
        return entityService.getById("t_files", id);
    }

    /**
     * Result wrapper built only inside FileService, since its constructor is private. Every path
     * in this class builds it with isSuccess true; failures surface as exceptions instead.
     */
    public static class FileUploadResult {

        private final Boolean isSuccess;
        private final Map<String, Object> data;

        private FileUploadResult(boolean isSuccess, Map<String, Object> data) {
            this.isSuccess = isSuccess;
            this.data = data;
        }

        public Boolean getSuccess() {
            return this.isSuccess;
        }

        public Object getData() {
            return this.data;
        }

        /**
         * Nests the branch's data map under "data", next to the success flag.
         */
        public JSONObject toJson() {
            return new JSONObject().put("isSuccess", this.isSuccess).put("data", this.data);
        }
    }

}
