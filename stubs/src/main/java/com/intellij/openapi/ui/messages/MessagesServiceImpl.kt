// Stand-in for the host's implementation of message dialogs (the interface's own behaviour).
package com.intellij.openapi.ui.messages

class MessagesServiceImpl : MessagesService
