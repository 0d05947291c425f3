/*
 * Pairs each outgoing message kind with a string value identical to the constant's name.
 */
package com.galravio.sdk.outbus

enum class OutBusMessageType(val value: String){
    SANDBOX_STATUS("SANDBOX_STATUS"),
    BOOST_EBNABLED("BOOST_EBNABLED")
}
