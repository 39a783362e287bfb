// Stand-in for the device-access library's builder of login and password-change bodies, in XML or JSON.
package hmi.network.mops;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MopsAuthenticator {

    private final ObjectMapper mapper;

    MopsAuthenticator(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * The language is only written when given.
     */
    public String buildLogin(String username, String password, String client, String language) {
        Map<String, String> login = new LinkedHashMap<>();
        login.put("username", username);
        login.put("password", password);
        login.put("client", client);
        if (language != null) {
            login.put("language", language);
        }
        return write("login", login);
    }

    public String buildPasswordChange(String username, String oldPassword, String newPassword) {
        return write("passwordChange", Map.of("username", username, "oldPassword", oldPassword, "newPassword", newPassword));
    }

    /**
     * Reads the session key from a successful login answer.
     */
    public String readSessionKey(String loginAnswer) throws JsonProcessingException {
        return String.valueOf(mapper.readValue(loginAnswer, Map.class).get("sessionKey"));
    }

    private String write(String root, Map<String, String> fields) {
        try {
            return mapper.writer().withRootName(root).writeValueAsString(fields);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
