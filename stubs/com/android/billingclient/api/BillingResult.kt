// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library 3.x),
// which is not served; it carries the response code and message of one billing call.
package com.android.billingclient.api

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {

    class Builder {
        private var responseCode = BillingClient.BillingResponseCode.OK
        private var debugMessage = ""

        fun setResponseCode(responseCode: Int): Builder {
            this.responseCode = responseCode
            return this
        }

        fun setDebugMessage(debugMessage: String): Builder {
            this.debugMessage = debugMessage
            return this
        }

        fun build(): BillingResult = BillingResult(responseCode, debugMessage)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
