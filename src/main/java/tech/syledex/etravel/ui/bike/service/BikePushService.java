/*
 * Subclasses the push SDK's PushService without changing any of its behaviour.
 */
package tech.syledex.etravel.ui.bike.service;

import com.igexin.sdk.PushService;

public class BikePushService extends PushService {
}
