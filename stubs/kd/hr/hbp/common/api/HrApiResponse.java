/* Platform stand-in: API response. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private boolean success;
    private String message;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = true;
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String message) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.message = message;
        return response;
    }
}
