/*
 * Callback for raw string responses, where only onSuccess must be overridden and the other methods
 * default to doing nothing.
 */
package tech.syledex.etravel.ui.bike.http;

public abstract class StringHttpCall {
    public void onStart(){};
    public abstract void onSuccess(String result);
    public void onError(String error){};
    public void onFinish(){};
}
