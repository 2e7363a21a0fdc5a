/*
 * Status part of a reply: success flag, error code and message. BaseResponse extends it with a
 * body.
 */
package tech.syledex.etravel.dto;

public class MsgResponse {
    private boolean success;
    private String errorCode;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
