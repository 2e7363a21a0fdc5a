/*
 * Adds a typed body T to the MsgResponse status fields.
 */
package tech.syledex.etravel.dto;

public class BaseResponse<T> extends MsgResponse {
    private T body;

    public T getBody() {
        return body;
    }
}
