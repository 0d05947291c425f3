/*
 * Declares the outward contract for sending a sandbox status or a boost flag.
 */
package com.galravio.sdk.outbus

import com.galravio.sdk.network.models.requests.DIBSandboxStatus

interface GameBoostOutBus {

    fun send(sandboxStatus: DIBSandboxStatus)
    fun send(boostEnabled: Boolean)
}
