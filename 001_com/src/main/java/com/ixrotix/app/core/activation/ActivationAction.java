/*
 * Two constants naming activation actions, one for phone verification and one for fetching policy.
 */
package com.ixrotix.app.core.activation;

enum ActivationAction {
    PHONE_VERIFICATOIN,
    GET_POLICY
}
