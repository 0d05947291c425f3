package com.galravio.sdk.network.models.responses
