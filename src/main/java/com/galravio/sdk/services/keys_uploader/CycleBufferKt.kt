package com.galravio.sdk.services.keys_uploader
