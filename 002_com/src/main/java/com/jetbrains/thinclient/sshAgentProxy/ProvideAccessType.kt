package com.jetbrains.thinclient.sshAgentProxy

/** How long the permission given in the SSH agent dialog lasts. */
enum class ProvideAccessType { Once, Session }
