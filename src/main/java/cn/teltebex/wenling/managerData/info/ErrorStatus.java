/*
 * Error reply with a numeric code, a description and a short error string. error_code defaults to
 * 0 when never set.
 */
package cn.teltebex.wenling.managerData.info;

public class ErrorStatus {
    public int error_code;
    public String error_description;
    public String error;

    @Override
    public String toString() {
        return "ErrorStatus{" +
                "error_code=" + error_code +
                ", error_description='" + error_description + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
