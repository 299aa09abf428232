package com.jetbrains.rdserver.settings

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(BackendSettingsController::class.java)

/**
 * The controller of the settings that the backend keeps per client. Nothing in the parts asks it for a setting yet,
 * so it holds only its logger.
 */
class BackendSettingsController
