// Stand-in for the maker's protocol model of the process that asks the SSH agent for a key.
package com.jetbrains.codeWithMe.model

class SshRequesterProcessInfo(val pid: Int, val executable: String, val processTree: String?, val fullCommandLine: String)
