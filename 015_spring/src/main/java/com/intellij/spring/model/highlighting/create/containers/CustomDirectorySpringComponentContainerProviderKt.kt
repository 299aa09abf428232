package com.intellij.spring.model.highlighting.create.containers

import com.intellij.openapi.diagnostic.Logger

/**
 * File-level logger shared by the container providers in this package.
 */
private val LOG: Logger = Logger.getInstance(CustomDirectorySpringComponentContainer::class.java)
