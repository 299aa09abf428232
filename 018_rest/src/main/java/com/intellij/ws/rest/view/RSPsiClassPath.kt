package com.intellij.ws.rest.view

import com.intellij.ws.rest.model.jam.RSApplicationPath
import com.intellij.ws.rest.model.jam.RSJamPsiClassPath

/**
 * A resource class path, with the application path it is served under (null when the project declares none).
 */
class RSPsiClassPath(val classPath: RSJamPsiClassPath, val applicationPath: RSApplicationPath?)
