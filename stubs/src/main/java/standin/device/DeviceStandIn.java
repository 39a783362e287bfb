// Stand-in for a device: one HTTP-managed network device (login, password change, SQL statements, uploads), run with --server.port=8081.
package standin.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.http.codec.multipart.FormFieldPart;
import org.springframework.http.codec.multipart.Part;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.util.HtmlUtils;

import reactor.core.publisher.Mono;

/**
 * Logins and password changes read and answer XML or JSON, as the request came; statements and uploads need the
 * session key of a login in the header "Authorization: Mops key". Sessions are kept in memory, all else in H2.
 */
@SpringBootApplication
@RestController
public class DeviceStandIn {

    private static final String PASSWORD_FORM = "/base/hmChangePassword_snmp.html";

    private final DeviceStore store;
    private final ObjectMapper json = new ObjectMapper();
    private final XmlMapper xml = new XmlMapper();
    private final SecureRandom random = new SecureRandom();
    /** Session key to user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public DeviceStandIn(DeviceStore store) {
        this.store = store;
    }

    public static void main(String[] args) {
        SpringApplication.run(DeviceStandIn.class, args);
    }

    @PostMapping("/mops_login")
    ResponseEntity<String> login(@RequestHeader(value = HttpHeaders.CONTENT_TYPE, required = false) String contentType,
                                 @RequestBody(required = false) String body) throws IOException, SQLException {
        boolean isJson = isJson(contentType, body);
        Map<?, ?> login = read(body, isJson, "login");
        String userName = text(login, "username");
        switch (store.login(userName, text(login, "password"))) {
            case OK:
                byte[] keyBytes = new byte[16];
                random.nextBytes(keyBytes);
                String key = HexFormat.of().formatHex(keyBytes);
                sessions.put(key, userName);
                return isJson ? answer(HttpStatus.OK, true, json.writeValueAsString(Map.of("sessionKey", key)))
                        : answer(HttpStatus.OK, false, "login-ok", Map.of("sessionKey", key));
            case MUST_CHANGE_PASSWORD:
                return answer(HttpStatus.UNAUTHORIZED, isJson, "pwchange-request",
                        Map.of("username", userName, "reason", "The password must be changed before login"));
            default:
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
    }

    @PostMapping("/mops_changePassword")
    ResponseEntity<String> changePassword(@RequestHeader(value = HttpHeaders.CONTENT_TYPE, required = false) String contentType,
                                          @RequestBody(required = false) String body) throws IOException, SQLException {
        boolean isJson = isJson(contentType, body);
        Map<?, ?> change = read(body, isJson, "passwordChange");
        String userName = text(change, "username");
        String newPassword = text(change, "newPassword");
        if (newPassword == null || newPassword.isBlank()) {
            return ResponseEntity.badRequest().contentType(MediaType.TEXT_PLAIN).body("no new password");
        }
        if (!store.changePassword(userName, text(change, "oldPassword"), newPassword)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        return answer(HttpStatus.OK, isJson, "pwchange-ok", Map.of("username", userName));
    }

    @RequestMapping(path = PASSWORD_FORM, method = RequestMethod.OPTIONS)
    ResponseEntity<Void> passwordFormOptions() {
        return ResponseEntity.ok().allow(HttpMethod.OPTIONS, HttpMethod.POST).build();
    }

    @PostMapping(PASSWORD_FORM)
    Mono<ResponseEntity<String>> passwordForm(ServerWebExchange exchange) {
        return exchange.getFormData().handle((form, sink) -> {
            try {
                String newPassword = form.getFirst("newPassword");
                // a user who must change the password does so at login (/mops_changePassword), not through this form
                boolean changed = newPassword != null && !newPassword.isBlank()
                        && store.login(form.getFirst("username"), form.getFirst("oldPassword")) == DeviceStore.Login.OK
                        && store.changePassword(form.getFirst("username"), form.getFirst("oldPassword"), newPassword);
                sink.next(changed ? ResponseEntity.ok().contentType(MediaType.TEXT_HTML).body("<html><body>Password changed</body></html>")
                        : ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
            } catch (SQLException e) {
                sink.error(e);
            }
        });
    }

    /**
     * The certificate probe.
     */
    @GetMapping({"/", "/mops_data", "/json_rpc"})
    ResponseEntity<String> probe() {
        return ResponseEntity.ok().contentType(MediaType.TEXT_PLAIN).body("device stand-in");
    }

    /**
     * Body {"statement": sql, "parameters": [values for the ?, in order]}.
     */
    @PostMapping({"/mops_data", "/json_rpc"})
    ResponseEntity<String> statement(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                     @RequestBody(required = false) String body) throws IOException {
        if (!loggedIn(authorization)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        JsonNode request = json.readTree(Objects.requireNonNullElse(body, "{}"));
        if (!request.path("statement").isTextual()) {
            return ResponseEntity.badRequest().contentType(MediaType.TEXT_PLAIN).body("no statement");
        }
        List<String> parameters = new ArrayList<>();
        request.path("parameters").forEach(value -> parameters.add(value.isNull() ? null : value.asText()));
        try {
            return answer(HttpStatus.OK, true, json.writeValueAsString(store.execute(request.get("statement").asText(), parameters)));
        } catch (SQLException e) {
            return ResponseEntity.badRequest().contentType(MediaType.TEXT_PLAIN).body(e.getMessage());
        }
    }

    /**
     * Multipart part "file"; filetype script (applied to the running configuration) or firmware (kept as the image).
     */
    @PostMapping("/upload.html")
    Mono<ResponseEntity<String>> upload(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                        @RequestParam(required = false) String filetype, ServerWebExchange exchange) {
        if (!loggedIn(authorization)) {
            return Mono.just(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
        }
        return exchange.getMultipartData().flatMap(parts -> fileContent(parts).handle((content, sink) -> {
            try {
                sink.next(uploaded(filetype, fileName(parts), content));
            } catch (SQLException e) {
                sink.error(e);
            }
        }));
    }

    /**
     * Multipart part "file" with the fields resumableChunkNumber and resumableTotalChunks (1 of 1 when missing).
     */
    @PostMapping("/config/firmware/chunkupload")
    Mono<ResponseEntity<String>> chunkUpload(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                             ServerWebExchange exchange) {
        if (!loggedIn(authorization)) {
            return Mono.just(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
        }
        return exchange.getMultipartData().flatMap(parts -> {
            int number = number(parts, "resumableChunkNumber");
            int total = number(parts, "resumableTotalChunks");
            return fileContent(parts).handle((content, sink) -> {
                try {
                    store.storeChunk(fileName(parts), number, total, content);
                    sink.next(ResponseEntity.ok().contentType(MediaType.TEXT_PLAIN).body("chunk " + number + " of " + total + " received"));
                } catch (SQLException e) {
                    sink.error(e);
                }
            });
        });
    }

    @ExceptionHandler(IOException.class)
    ResponseEntity<String> unreadable(IOException e) {
        return ResponseEntity.badRequest().contentType(MediaType.TEXT_PLAIN).body("unreadable request: " + e.getMessage());
    }

    private ResponseEntity<String> uploaded(String filetype, String fileName, byte[] content) throws SQLException {
        if ("script".equals(filetype)) {
            int failedLine = store.applyScript(new String(content, StandardCharsets.UTF_8));
            return failedLine == 0 ? uploadResult(HttpStatus.OK, "script.OK", "Script applied", "0")
                    : uploadResult(HttpStatus.OK, "script.failed", "Error in script line {0}", String.valueOf(failedLine));
        }
        if ("firmware".equals(filetype)) {
            return store.storeFirmware(fileName, content) ? uploadResult(HttpStatus.OK, "firmware.OK", "Firmware image stored", "0")
                    : uploadResult(HttpStatus.OK, "firmware.wrongImage", "The file is no firmware image", "0");
        }
        return uploadResult(HttpStatus.BAD_REQUEST, "upload.wrongFiletype", "Unknown file type", String.valueOf(filetype));
    }

    /**
     * The HTML answer of upload.html; errortext may hold {0}, filled in with the para value.
     */
    private static ResponseEntity<String> uploadResult(HttpStatus status, String token, String text, String para) {
        return ResponseEntity.status(status).contentType(MediaType.TEXT_HTML).body(
                "<html><body><upload-result><errortoken value=\"%s\"/><errortext value=\"%s\"/><param><para value=\"%s\"/></param></upload-result></body></html>"
                        .formatted(HtmlUtils.htmlEscape(token, "UTF-8"), HtmlUtils.htmlEscape(text, "UTF-8"), HtmlUtils.htmlEscape(para, "UTF-8")));
    }

    /**
     * The content of the part "file". WebFlux drops a part with an empty body unless it is the last part, so a missing
     * part counts as an empty file.
     */
    private static Mono<byte[]> fileContent(MultiValueMap<String, Part> parts) {
        Part file = parts.getFirst("file");
        if (file == null) {
            return Mono.just(new byte[0]);
        }
        return DataBufferUtils.join(file.content()).map(buffer -> {
            byte[] bytes = new byte[buffer.readableByteCount()];
            buffer.read(bytes);
            DataBufferUtils.release(buffer);
            return bytes;
        }).defaultIfEmpty(new byte[0]);
    }

    private static String fileName(MultiValueMap<String, Part> parts) {
        if (parts.getFirst("file") instanceof FilePart file) {
            return file.filename();
        }
        return parts.getFirst("resumableFilename") instanceof FormFieldPart name ? name.value() : "image";
    }

    private static int number(MultiValueMap<String, Part> parts, String field) {
        try {
            return parts.getFirst(field) instanceof FormFieldPart value ? Integer.parseInt(value.value().strip()) : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private boolean loggedIn(String authorization) {
        return authorization != null && authorization.startsWith("Mops ") && sessions.containsKey(authorization.substring(5).strip());
    }

    private static boolean isJson(String contentType, String body) {
        return contentType != null ? contentType.contains("json") : body != null && body.strip().startsWith("{");
    }

    /**
     * The fields of an XML document (its root element dropped) or of a JSON object, unwrapped from its root key.
     */
    private Map<?, ?> read(String body, boolean isJson, String root) throws IOException {
        if (body == null || body.isBlank()) {
            return Map.of();
        }
        if (!isJson) {
            return xml.readValue(body, Map.class);
        }
        Map<?, ?> fields = json.readValue(body, Map.class);
        return fields.get(root) instanceof Map<?, ?> inner ? inner : fields;
    }

    private static String text(Map<?, ?> fields, String name) {
        return Objects.toString(fields.get(name), null);
    }

    /**
     * The fields written in the request's format, as elements of the root element or as an object under the root key.
     */
    private ResponseEntity<String> answer(HttpStatus status, boolean isJson, String root, Map<String, String> fields) throws IOException {
        return answer(status, isJson, (isJson ? json : xml).writer().withRootName(root).writeValueAsString(fields));
    }

    private static ResponseEntity<String> answer(HttpStatus status, boolean isJson, String body) {
        return ResponseEntity.status(status).contentType(isJson ? MediaType.APPLICATION_JSON : MediaType.APPLICATION_XML).body(body);
    }
}
