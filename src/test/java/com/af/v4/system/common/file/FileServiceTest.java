package com.af.v4.system.common.file;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.af.v4.system.api.model.LoginUser;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.file.service.FileService;
import com.af.v4.system.common.security.utils.SecurityUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(classes = FileExample.class)
class FileServiceTest {

    private static BlobStore blobStore;
    private static S3Proxy s3Proxy;

    @Autowired
    private FileService fileService;
    @Autowired
    private JdbcTemplate jdbc;

    @DynamicPropertySource
    static void startS3Proxy(DynamicPropertyRegistry registry) throws Exception {
        blobStore = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        s3Proxy = S3Proxy.builder().blobStore(blobStore).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.NONE, null, null).build();
        s3Proxy.start();
        registry.add("minio.endpoint", () -> "http://127.0.0.1:" + s3Proxy.getPort());
    }

    @AfterAll
    static void stopS3Proxy() throws Exception {
        s3Proxy.stop();
    }

    @Test
    void serverUploadWritesFileAndRow() throws Exception {
        byte[] bytes = "x".repeat(524288).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> data = upload("a.png", bytes, "server");
        String saveName = (String) data.get("f_filename");
        assertThat(Files.readAllBytes(Path.of("target/files/image", saveName))).isEqualTo(bytes);
        JSONObject row = fileService.getFileById(id(data));
        assertThat(row.getBigDecimal("f_file_size")).isEqualByComparingTo("0.5");
        assertThat(row.getString("f_upload_mode")).isEqualTo("server");
        assertThat(row.getString("f_downloadpath")).isEqualTo("http://127.0.0.1:8080/files/image/" + saveName);
    }

    @Test
    void base64UploadStoresNothing() {
        int rows = rows();
        assertThat(upload("a.txt", "hello".getBytes(StandardCharsets.UTF_8), "base64"))
                .isEqualTo(Map.of("base64", "aGVsbG8="));
        assertThat(rows()).isEqualTo(rows);
    }

    @Test
    void uploadTextWritesUtf8File() throws Exception {
        Map<String, Object> data = data(fileService.uploadText("你好", "note.txt", "server"));
        assertThat(Files.readString(Path.of((String) data.get("f_realpath")))).isEqualTo("你好");
        assertThat(data).containsEntry("f_type", "document").containsEntry("f_filetype", "txt");
    }

    @Test
    void rejectionsWriteNothing() {
        int rows = rows();
        MockMultipartFile png = new MockMultipartFile("file", "a.png", "image/png", new byte[1]);
        assertThatThrownBy(() -> fileService.uploadFile(png, "ftp"))
                .isInstanceOf(ServiceException.class).hasMessageContaining("ftp");
        assertThatThrownBy(() -> upload("x.exe", new byte[1], "server"))
                .isInstanceOf(ServiceException.class).hasMessageContaining("exe");
        assertThatThrownBy(() -> fileService.uploadFile(png, "server", null, null, null, null, "../evil.png"))
                .isInstanceOf(ServiceException.class).hasMessageContaining("../evil.png");
        assertThat(Path.of("target/files/evil.png")).doesNotExist();
        assertThat(rows()).isEqualTo(rows);
    }

    @Test
    void operatorIsExplicitElseSignedInUser() {
        MockMultipartFile png = new MockMultipartFile("file", "a.png", "image/png", new byte[1]);
        assertThat(data(fileService.uploadFile(png, "server"))).doesNotContainKey("f_operator");
        SecurityUtils.setLoginUser(new LoginUser("alice"));
        try {
            assertThat(data(fileService.uploadFile(png, "server"))).containsEntry("f_operator", "alice");
            assertThat(data(fileService.uploadFile(png, "server", "bob", null, null)))
                    .containsEntry("f_operator", "bob");
        } finally {
            SecurityUtils.setLoginUser(null);
        }
    }

    @Test
    void ossUploadPutsObjectIntoBucket() throws Exception {
        byte[] bytes = "oss".getBytes(StandardCharsets.UTF_8);
        Map<String, Object> data = upload("o.png", bytes, "oss");
        String object = "image/" + data.get("f_filename");
        assertThat(blobStore.getBlob("files", object).getPayload().openStream().readAllBytes()).isEqualTo(bytes);
        assertThat(data).containsEntry("f_upload_mode", "oss")
                .containsEntry("f_downloadpath", "http://127.0.0.1:" + s3Proxy.getPort() + "/files/" + object);
        MockMultipartFile png = new MockMultipartFile("file", "o.png", "image/png", bytes);
        data = data(fileService.uploadFile(png, "oss", null, null, null, "other", null));
        assertThat(blobStore.blobExists("other", "image/" + data.get("f_filename"))).isTrue();
    }

    @Test
    void lookUpsFindTheRow() {
        Map<String, Object> data = upload("lookup.png", new byte[1], "server");
        assertThat(fileService.getFileById(id(data)).getString("f_real_name")).isEqualTo("lookup.png");
        assertThat(fileService.getFileByRealName("lookup.png").getInt("id")).isEqualTo(id(data));
        assertThat(fileService.getFileByFileName((String) data.get("f_filename")).getInt("id")).isEqualTo(id(data));
        assertThat(fileService.getFileByRealName("none.png").isEmpty()).isTrue();
        assertThat(fileService.getFileByFileName("none.png").isEmpty()).isTrue();
    }

    @Test
    void deleteFileIsSoft() {
        Map<String, Object> data = upload("gone.png", new byte[1], "server");
        assertThatThrownBy(() -> fileService.deleteFile(id(data), "ftp")).isInstanceOf(ServiceException.class);
        assertThat(fileService.getFileById(id(data)).has("f_state")).isFalse();
        fileService.deleteFile(id(data), "server");
        assertThat(fileService.getFileById(id(data)).getString("f_state")).isEqualTo("删除");
        assertThat(Path.of((String) data.get("f_realpath"))).exists();
    }

    private Map<String, Object> upload(String name, byte[] bytes, String mode) {
        return data(fileService.uploadFile(new MockMultipartFile("file", name, "image/png", bytes), mode));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(FileService.FileUploadResult result) {
        return (Map<String, Object>) result.getData();
    }

    private static Integer id(Map<String, Object> data) {
        return Integer.valueOf((String) data.get("id"));
    }

    private int rows() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM t_files", Integer.class);
    }
}
