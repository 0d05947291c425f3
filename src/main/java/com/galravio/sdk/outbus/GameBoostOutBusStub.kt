/*
 * Implements the outward bus by only logging each value it is given, without forwarding it
 * anywhere.
 */
package com.galravio.sdk.outbus

import com.galravio.sdk.Logger
import com.galravio.sdk.network.models.requests.DIBSandboxStatus

class GameBoostOutBusStub: GameBoostOutBus {
    private val log = Logger("UnityOutBus")

    /**
     * Logs the status by its enum name, not its serialized name.
     */
    override fun send(sandboxStatus: DIBSandboxStatus) {
        log.msg("send(obj: SandboxSettings) = ${sandboxStatus.name}")
    }

    override fun send(boostEnabled: Boolean) {
        log.msg("send(boostEnabled: Boolean) = $boostEnabled")
    }
}
