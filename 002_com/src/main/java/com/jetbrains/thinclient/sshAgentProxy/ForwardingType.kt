package com.jetbrains.thinclient.sshAgentProxy

/** Where the keys offered to the requesting process come from: the local SSH agent or one key file. */
enum class ForwardingType { LocalAgent, SpecifiedKey }
