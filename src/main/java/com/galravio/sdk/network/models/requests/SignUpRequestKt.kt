package com.galravio.sdk.network.models.requests
