/*
 * Payment channels that a payment call can name; PluginFlowTest sees ALIPAY in the plug-in's
 * failure message.
 */
package com.selnorio.single.sdk;

public enum PaymentType {
    ALIPAY, BANKCARD, WEBCHAT
}
