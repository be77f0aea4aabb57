package com.af.v4.system.common.file;

import com.af.v4.system.common.file.service.FileService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Host application: FileExample &lt;mode&gt; &lt;path&gt;... uploads each file through FileService.
 */
@SpringBootApplication(scanBasePackages = "com.af.v4")
public class FileExample {

    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(FileExample.class)) {
            FileService fileService = context.getBean(FileService.class);
            for (int i = 1; i < args.length; i++) {
                Path path = Path.of(args[i]);
                String name = path.getFileName().toString();
                String type = Objects.requireNonNullElse(Files.probeContentType(path), "application/octet-stream");
                FileService.FileUploadResult result = fileService.uploadFile(
                        new MockMultipartFile("file", name, type, Files.readAllBytes(path)), args[0]);
                System.out.println(result.toJson());
                Map<?, ?> data = (Map<?, ?>) result.getData();
                if (data.containsKey("id")) {
                    Integer id = Integer.valueOf(data.get("id").toString());
                    System.out.println(fileService.getFileById(id));
                    System.out.println(fileService.getFileByRealName(name));
                    System.out.println(fileService.getFileByFileName(data.get("f_filename").toString()));
                    System.out.println(fileService.deleteFile(id, args[0]).toJson());
                    System.out.println(fileService.getFileById(id));
                }
            }
        }
    }
}
