/* Platform stand-in: API result. */
package kd.bos.entity.api;

import java.util.HashMap;
import java.util.Map;

public class ApiResult {

    private final Map<String, Object> map = new HashMap<>(4);

    private ApiResult(boolean success, String message, Object data) {
        map.put("success", success);
        map.put("message", message);
        map.put("data", data);
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, null, data);
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, message, null);
    }

    public static ApiResult ex(Exception exception) {
        return fail(String.valueOf(exception));
    }

    public void setErrorCode(String errorCode) {
        map.put("errorCode", errorCode);
    }

    public static Map<String, Object> toMap(ApiResult result) {
        return result.map;
    }
}
