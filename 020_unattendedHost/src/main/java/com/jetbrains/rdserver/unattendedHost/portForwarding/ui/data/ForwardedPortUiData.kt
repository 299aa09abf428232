/*
 * Holds the editable state of one port-forwarding table row as reactive properties and turns it
 * into UI controls chosen per column. Subclasses decide which side is the target port and which is
 * the counterpart. This base class wires the shared pieces: the status icon and tooltip, the name
 * box, the validated remote-port box, and a grid cell whose content switches between a link, a
 * local-port box and an error label as the status changes. reset copies the current ForwardedPort
 * into the properties, and edits to name and description are written back to the port's
 * presentation. Message keys and log texts are looked up through packed tables that the companion
 * decodes on first use.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.getControllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty
import org.jetbrains.annotations.Nls
import javax.swing.Icon

/**
 * Data of one forwarded port row in the port forwarding table and the controls built from it.
 */
abstract class ForwardedPortUiData(val lifetime: Lifetime, forwardedPort: ForwardedPort? = null) {
    /**
     * The current port, or null until one is known. reset does nothing while it is null, and the
     * init block re-runs reset only when a non-null value is replaced.
     */
    val forwardedPortProperty = Property<ForwardedPort?>(forwardedPort)

    /**
     * Carries both the status and the icon shown for it. Each status change runs reset and
     * rebuilds the URL cell through the handler registered in createLocalPortWithUrl.
     */
    val statusProperty = PortForwardingStatusProperty()

    /**
     * Backs the remote-port text box built in asLineInTable. It is also the value appended to the
     * link target for direct ports.
     */
    internal val remotePortValueProperty = Property("")

    @Nls
    internal val localPortValueProperty = Property("")

    /**
     * After reset it is tied to presentation.name, so typing in the name box renames the port
     * itself.
     */
    val nameProperty: IProperty<String> = Property("")

    /**
     * Only the switch to true is handled (see whenTrue in createLocalPortWithUrl). Turning it back
     * to false does not re-enable the controls.
     */
    val isReadOnlyProperty: IProperty<Boolean> = Property(false)

    val descriptionProperty: IProperty<String> = Property("")

    /**
     * Flows into the status icon's tooltip. It is written by updatePortStatus and
     * updateRowAsReadonly.
     */
    val tooltipProperty = Property<String?>("")

    /**
     * Set from the latest validation result of either the remote-port box or the local-port box,
     * so whichever box reported last decides the value.
     */
    private val myHasError: IOptProperty<Boolean> = OptProperty<Boolean>(false)

    init {
        // Re-read the row when the forwarded port is replaced
        forwardedPortProperty.adviseWithPrev(lifetime) { previous, _ ->
            if (previous.asNullable != null) {
                // previous is absent on the first notification, so the port given at construction
                // does not trigger reset here. Only a later replacement of a non-null port does.
                reset()
            }
        }
    }

    /**
     * Read-only view of myHasError for code outside the row.
     */
    val hasError: IOptPropertyView<Boolean>
        get() = myHasError

    abstract val name: String

    abstract val targetPortPrefix: String

    abstract val targetPortValueProperty: IProperty<String>

    abstract val counterpartPortPrefix: String

    abstract val counterpartPortValueProperty: IProperty<String>

    abstract val isReadOnly: Boolean

    /**
     * Receives the shared local-port grid and remote-port box so that each subclass chooses which
     * of them fills the target column.
     */
    abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

    /**
     * Same inputs as getTargetPortControl, but for the counterpart column.
     */
    abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

    abstract fun getPortToForwardOrNull(): Int?

    abstract fun getPreferedServerSocketPortNumberOrNull(): Int?

    abstract fun onReset(forwardedPort: ForwardedPort)

    /**
     * Refreshes the target port, name and description from the current port in that order, then
     * hands the port to the subclass hook.
     */
    fun reset() {
        // With no port there is nothing to copy, so neither the properties nor onReset are
        // touched.
        val forwardedPort = forwardedPortProperty.value ?: return
        updateTargetPortValueProperty(forwardedPort)
        updateNameProperty(forwardedPort)
        updateDescriptionProperty(forwardedPort)
        onReset(forwardedPort)
    }

    /**
     * Builds every control once per call, even those whose column is not requested, because the
     * local-port grid subscribes to status, port and read-only changes as it is created. The
     * result follows the order of the caller's columns, and a null set yields an empty list.
     */
    fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
        val statusIcon = icon(lifetime, statusProperty.icon)
        tooltipProperty.flowInto(lifetime, statusIcon.tooltip)
        val nameTextBox = textBox(nameProperty, lifetime)
        // Capitalises only the first letter after lowercasing, for example "lOCAL" becomes
        // "Local".
        val targetPortPrefixText = richText(
            targetPortPrefix.lowercase().replaceFirstChar { it.titlecaseChar() }
                .toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
        ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
        // Lowercased without capitalising, for example "Local" becomes "local", because it reads
        // mid-sentence after the arrow.
        val counterpartPortPrefixText = richText(
            counterpartPortPrefix.lowercase().toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
        ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
        val arrowText = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
        val remotePortTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
        // The grid gets the remote and name boxes so that the status and read-only handlers can
        // disable them.
        val localPortWithUrl = createLocalPortWithUrl(lifetime, remotePortTextBox, nameTextBox)
        val targetPortControl = getTargetPortControl(localPortWithUrl, remotePortTextBox)
        val counterpartPortControl = getCounterpartPortControl(localPortWithUrl, remotePortTextBox)
        // The when covers every column constant with no else branch, so adding a constant to
        // PortForwardingBackendControlCenterColumns needs a new branch here.
        return columns?.map { column ->
            when (column) {
                PortForwardingBackendControlCenterColumns.STATUS -> statusIcon
                PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixText
                PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortControl
                PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrowText
                PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixText
                PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortControl
                PortForwardingBackendControlCenterColumns.NAME -> nameTextBox
            }
        } ?: emptyList()
    }

    /**
     * Maps a server socket state to a row status. For example, Assigned with port 8081 writes
     * "8081" into the counterpart property and yields Success; FailedToAssign carries its reason
     * into Error; NotAssigned yields Pending.
     */
    fun updateStateDependentData(newState: ServerSocketPortState) {
        val status = when (newState) {
            is ServerSocketPortState.Assigned -> {
                // Written before the status is set, so listeners reacting to Success already see
                // the assigned port.
                counterpartPortValueProperty.set(newState.port.toString())
                PortForwardingStatus.Success
            }
            is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
            is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
        }
        // Setting the status fires the grid handler, which runs reset and rebuilds the URL cell.
        statusProperty.status.set(status)
    }

    private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
        // Stored as a decimal string because the text boxes edit strings.
        targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
    }

    private fun updateNameProperty(forwardedPort: ForwardedPort) {
        // A null presentation name shows as an empty box.
        nameProperty.set(forwardedPort.presentation.name ?: "")
        // The subscription lives as long as the row's lifetime, not the lifetime passed to
        // asLineInTable.
        nameProperty.advise(lifetime) { newName ->
            forwardedPort.presentation.name = newName
        }
    }

    private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
        // Same two-way link as the name, using presentation.description.
        descriptionProperty.set(forwardedPort.presentation.description ?: "")
        descriptionProperty.advise(lifetime) { newDescription ->
            forwardedPort.presentation.description = newDescription
        }
    }

    /**
     * Mirrors one port property into another, but only for values that parse and lie in the valid
     * range. For example, "8080" is copied, while "abc" or an out-of-range number clears the
     * target to "".
     */
    protected fun advisePortValueUpdate(
        lifetime: Lifetime,
        sourcePortProperty: IProperty<String>,
        portToUpdateProperty: IProperty<String>
    ) {
        sourcePortProperty.advise(lifetime) { port ->
            val portNumber = port.toIntOrNull()
            portToUpdateProperty.set(if (portNumber != null && isPortNumberValid(portNumber)) port else "")
        }
    }

    /**
     * Returns the parsed port only when it is an integer inside
     * PortForwardingConfiguration.validPortsRange, otherwise null. The debug lambdas build their
     * texts only when debug logging is enabled.
     */
    protected fun getValidPortNumberOrNull(portString: String): Int? {
        // Long.toInt keeps the low 32 bits. Together with each id and seed, the result selects and
        // decodes one log text.
        val salt = 76465775532119L.toInt()
        val port = portString.toIntOrNull()
        logger.debug {
            decryptString(1822266210 - (-7806).toChar().code, 1822266210 - (-26241).toChar().code, salt) + port
        }
        // Unparsable input such as "abc" stops here, before the range check.
        if (port == null) {
            logger.debug {
                decryptString(1822266210 - (-7813).toChar().code, 1822266210 - (-1493).toChar().code, salt) + portString
            }
            return null
        }
        val isValid = isPortNumberValid(port)
        logger.debug {
            decryptString(1822266210 - (-7812).toChar().code, 1822135140 + (-205).toChar().code, salt) + portString +
                decryptString(1822266210 - (-7811).toChar().code, 1822266210 - (-25553).toChar().code, salt) + isValid
        }
        if (!isValid) {
            return null
        }
        logger.debug {
            decryptString(1822266210 - (-7810).toChar().code, 1822266210 - (-27470).toChar().code, salt) + port
        }
        return port
    }

    /**
     * Per-client reversed ports open their URL through the protocol. All other ports get a plain
     * link.
     */
    private fun createLocalUrlLink(
        lifetime: Lifetime,
        forwardedPort: ForwardedPort,
        localPortValue: String,
        remotePortValue: String
    ): BeLink {
        if (forwardedPort.configuration.isPerClientReversedForwardedPort()) {
            return createReversePortLocalUrlLink(lifetime, localPortValue)
        }
        return createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
    }

    private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
        // The label is the local port value, and the target is a decoded prefix followed by the
        // remote port value.
        return link(
            localPortValue,
            lifetime,
            decryptString(1238611500 - 17239, 1238611500 - (-20844).toChar().code, 94007005584249L.toInt()) + remotePortValue
        )
    }

    private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
        // Clicking fires openUrlInBrowser on the controller session's portForwardingModel with a
        // decoded prefix followed by the local port value, instead of opening the URL locally.
        return link(localPortValue, lifetime) {
            application.getControllerSession().protocol.portForwardingModel.openUrlInBrowser.fire(
                decryptString(
                    -1925287230 + -(-3202).toChar().code,
                    1925418300 - (-19724).toChar().code,
                    37054608217827L.toInt()
                ) + localPortValue
            )
        }
    }

    private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
        // The validator getter builds a new lambda on each read, so it is read once here and
        // reused.
        val remotePortTextBoxValidator = remotePortTextBoxValidator
        val remotePortTextBox = textBox(portProperty, lifetime).withValidationRule(lifetime, remotePortTextBoxValidator)
        // Any state other than validationPassed marks the row as having an error.
        remotePortTextBox.validationResult.advise(lifetime) { validationResult ->
            myHasError.set(validationResult.state != ValidationStates.validationPassed)
        }
        return remotePortTextBox
    }

    /**
     * Returns a grid that starts empty and is filled by three subscriptions. A status change
     * resets the row and rebuilds the cell. A port change shows the exposed URL for exposed ports
     * and otherwise rebuilds the cell from the current status. A switch to read-only locks the
     * row.
     */
    protected fun createLocalPortWithUrl(
        lifetime: Lifetime,
        remotePortValueTextBox: BeTextBox,
        nameTextBox: BeTextBox
    ): BeGrid {
        val portUrlGrid = horizontalGrid { }
        statusProperty.status.advise(lifetime) { status ->
            reset()
            updatePortStatus(status, remotePortValueTextBox, portUrlGrid)
        }
        forwardedPortProperty.advise(lifetime) { port ->
            if (port != null && port.configuration.isExposedPort()) {
                // The cast relies on isExposedPort implying a UrlExposure configuration; any other
                // configuration type would make the as-cast throw.
                updateRowAsExposed(port.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, portUrlGrid)
            } else {
                updatePortStatus(statusProperty.status.value, remotePortValueTextBox, portUrlGrid)
            }
        }
        // Registered last, so when the row is read-only its locking is applied after the status
        // and port handlers have filled the cell.
        isReadOnlyProperty.whenTrue(lifetime) {
            updateRowAsReadonly(remotePortValueTextBox, portUrlGrid, nameTextBox)
        }
        return portUrlGrid
    }

    /**
     * Shared first stage of both validators. Non-numeric input and numbers outside validPortsRange
     * each return an error with their own message. The range message is formatted with the port
     * and the range's string form.
     */
    protected fun validatePortString(portString: String): ValidationCheckResult {
        val salt = 107291747278665L.toInt()
        val port = portString.toIntOrNull()
            ?: return ValidationCheckResult(
                SplitBackendBundle.message(decryptString(830721660 + 26725, 830721660 + 24193, salt)),
                states = ValidationStates.validationError
            )
        if (!isPortNumberValid(port)) {
            return ValidationCheckResult(
                PlatformSplitBundle.message(
                    decryptString(830721660 + 26724, -830721660 - 13368, salt),
                    port,
                    PortForwardingConfiguration.validPortsRange.toString()
                ),
                states = ValidationStates.validationError
            )
        }
        return ValidationCheckResult(states = ValidationStates.validationPassed)
    }

    /**
     * A blank local port passes. Otherwise the input must pass validatePortString and must not
     * already be forwarded on the frontend side. The property is open, so subclasses may replace
     * the rule.
     */
    open val localPortTextBoxValidator: (String) -> ValidationCheckResult
        get() = { portString ->
            val salt = 64084543537851L.toInt()
            if (portString.isBlank()) {
                ValidationCheckResult(states = ValidationStates.validationPassed)
            } else {
                // Stops at the first failure and reuses its message.
                val result = validatePortString(portString)
                if (result.states != ValidationStates.validationPassed) {
                    result
                } else {
                    val port = portString.toIntOrNull()
                    when {
                        port == null -> ValidationCheckResult(
                            SplitBackendBundle.message(decryptString(663476340 + 4786, 663476340 - 16861, salt)),
                            states = ValidationStates.validationError
                        )
                        // Checks the frontend side of every port the session's manager knows.
                        isFrontendPortAlreadyForwarded(port) -> ValidationCheckResult(
                            SplitBackendBundle.message(decryptString(663476340 + 4785, -663476340 - -13936, salt)),
                            states = ValidationStates.validationError
                        )
                        else -> ValidationCheckResult(states = ValidationStates.validationPassed)
                    }
                }
            }
        }

    /**
     * A remote port must pass validatePortString and must not already be forwarded on the backend
     * side. Unlike the local validator, blank input fails here.
     */
    open val remotePortTextBoxValidator: (String) -> ValidationCheckResult
        get() = { portString ->
            val result = validatePortString(portString)
            if (result.states != ValidationStates.validationPassed) {
                result
            } else if (isBackendPortAlreadyForwarded(portString.toInt())) {
                ValidationCheckResult(
                    SplitBackendBundle.message(
                        decryptString(59767920 + 17850, 59767920 + 16252, 113348422118325L.toInt())
                    ),
                    states = ValidationStates.validationError
                )
            } else {
                ValidationCheckResult(states = ValidationStates.validationPassed)
            }
        }

    /**
     * A port counts as taken when the filter finds at least one match among all ports of the
     * controller session's PerClientPortForwardingManager.
     */
    private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
        return ForwardedPortsFilter.filterBackendForwardedPorts(
            PerClientPortForwardingManager.getInstance(application.getControllerSession()).ports,
            port
        ).isNotEmpty()
    }

    /**
     * Mirrors isBackendPortAlreadyForwarded, but filters by the frontend port.
     */
    private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
        return ForwardedPortsFilter.filterFrontendForwardedPorts(
            PerClientPortForwardingManager.getInstance(application.getControllerSession()).ports,
            port
        ).isNotEmpty()
    }

    /**
     * Rebuilds the URL cell and picks the icon and tooltip for a status. The error icon and error
     * tooltip are the defaults, so Success without a port keeps them while still disabling the
     * remote box.
     */
    private fun updatePortStatus(status: PortForwardingStatus, remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid) {
        var statusIcon: Icon = AllIcons.General.BalloonError
        var tooltip: String = errorTooltipMessage
        val forwardedPort = forwardedPortProperty.value
        val localPortValue = localPortValueProperty.value
        val remotePortValue = remotePortValueProperty.value
        when (status) {
            is PortForwardingStatus.Success -> {
                remotePortValueTextBox.enabled.set(false)
                forwardedPort?.let {
                    localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, it, localPortValue, remotePortValue))
                    // Icon and tooltip from the port's presentation take precedence over the
                    // generic forwarded ones.
                    statusIcon = it.presentation.icon ?: forwardedIcon
                    tooltip = it.presentation.tooltip ?: forwardedStateTooltipMessage
                }
            }
            is PortForwardingStatus.Pending -> {
                statusIcon = status.defaultIcon
                tooltip = status.getMessage(forwardedPort)
                val localPortTextBoxValidator = localPortTextBoxValidator
                // Each Pending update creates a new local-port box bound to
                // localPortValueProperty, with its own validation subscription feeding myHasError.
                val localPortTextBox = textBox(localPortValueProperty, lifetime)
                    .withValidationRule(lifetime, localPortTextBoxValidator)
                localPortTextBox.validationResult.advise(lifetime) { validationResult ->
                    myHasError.set(validationResult.state != ValidationStates.validationPassed)
                }
                localPortWithUrlGrid.setElement(localPortTextBox)
            }
            is PortForwardingStatus.Error -> {
                statusIcon = errorIcon
                tooltip = errorTooltipMessage
                // The label shows the generic error message rather than the reason carried by the
                // Error status.
                localPortWithUrlGrid.setElement(label(errorTooltipMessage))
            }
        }
        // Applied after the when, so every branch ends by publishing its tooltip and icon.
        tooltipProperty.set(tooltip)
        statusProperty.icon.set(statusIcon)
    }

    /**
     * Shows a link only when a port exists, then disables the remote box, the URL cell and the
     * name box whether or not a port exists.
     */
    private fun updateRowAsReadonly(remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, nameTextBox: BeTextBox) {
        tooltipProperty.set(readOnlyTooltipText)
        val forwardedPort = forwardedPortProperty.value
        if (forwardedPort != null) {
            localPortWithUrlGrid.setElement(
                createLocalUrlLink(lifetime, forwardedPort, localPortValueProperty.value, remotePortValueProperty.value)
            )
        }
        remotePortValueTextBox.enabled.set(false)
        localPortWithUrlGrid.enabled.set(false)
        nameTextBox.enabled.set(false)
    }

    private fun updateRowAsExposed(
        portConfiguration: PortConfiguration.UrlExposure,
        remotePortValueTextBox: BeTextBox,
        localPortUrlGrid: BeGrid
    ) {
        // The exposed URL replaces the local port value, so it becomes both the link's label and
        // its target.
        localPortValueProperty.set(portConfiguration.exposedUrl)
        localPortUrlGrid.setElement(link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl))
        remotePortValueTextBox.enabled.set(false)
        localPortUrlGrid.enabled.set(false)
    }

    /**
     * Everything here is shared by all rows: the packed tables, the decode caches, the logger, the
     * icons and the tooltip lookups.
     */
    companion object {
        /**
         * Seven entries, matching the j % 7 indexing in unpackStrings.
         */
        private val stringMask = intArrayOf(94, 62, 43, 18, 19, 89, 99)
        private val tooltipKeyMask = intArrayOf(69, 106, 123, 57, 96, 70, 10)

        /**
         * 256 entries, indexed by the low byte of an entry's first character in decrypt.
         */
        private val stringShifts = intArrayOf(
            37, 181, 77, 100, 185, 218, 102, 126, 159, 151, 60, 36, 122, 35, 69, 9,
            75, 161, 188, 81, 157, 251, 50, 211, 44, 253, 1, 247, 158, 67, 142, 139,
            38, 71, 180, 221, 234, 112, 0, 65, 90, 250, 43, 96, 124, 244, 68, 215,
            34, 125, 155, 93, 8, 49, 116, 137, 175, 30, 230, 87, 148, 197, 219, 5,
            61, 207, 152, 226, 74, 15, 160, 32, 39, 220, 105, 168, 108, 156, 63, 80,
            89, 163, 229, 10, 176, 231, 12, 84, 164, 40, 194, 120, 165, 79, 64, 222,
            246, 132, 249, 94, 83, 54, 217, 113, 85, 78, 153, 119, 131, 167, 187, 72,
            190, 16, 199, 2, 200, 33, 171, 254, 18, 14, 186, 76, 117, 3, 203, 196,
            48, 101, 202, 235, 205, 51, 243, 31, 178, 109, 26, 177, 111, 252, 173, 42,
            191, 62, 193, 91, 52, 138, 169, 141, 174, 201, 162, 184, 46, 104, 118, 45,
            232, 27, 154, 82, 237, 70, 19, 206, 95, 233, 73, 192, 238, 99, 29, 58,
            55, 129, 144, 227, 150, 4, 214, 17, 239, 127, 189, 166, 182, 56, 195, 212,
            204, 7, 224, 149, 145, 114, 216, 106, 20, 103, 41, 88, 53, 136, 57, 115,
            25, 66, 130, 240, 92, 107, 86, 98, 134, 123, 143, 22, 198, 21, 228, 59,
            179, 172, 97, 146, 47, 128, 6, 110, 236, 11, 135, 133, 23, 245, 255, 147,
            121, 209, 24, 223, 140, 13, 210, 28, 225, 248, 208, 213, 242, 183, 241, 170
        )

        private val tooltipKeyShifts = intArrayOf(
            49, 144, 7, 77, 114, 112, 187, 89, 53, 34, 119, 244, 191, 253, 180, 151,
            14, 93, 26, 68, 246, 118, 38, 243, 199, 223, 241, 195, 50, 135, 136, 146,
            2, 1, 221, 154, 70, 67, 94, 96, 222, 149, 218, 120, 18, 71, 152, 35,
            74, 254, 8, 163, 87, 55, 138, 157, 106, 205, 30, 10, 79, 164, 52, 37,
            69, 54, 58, 39, 85, 165, 171, 234, 150, 239, 247, 219, 111, 201, 179, 97,
            60, 208, 25, 210, 13, 116, 230, 59, 224, 225, 41, 122, 169, 233, 137, 248,
            141, 48, 108, 168, 242, 66, 42, 99, 72, 83, 5, 172, 190, 125, 45, 91,
            207, 81, 147, 24, 183, 88, 47, 214, 161, 143, 61, 115, 140, 238, 51, 188,
            98, 6, 158, 124, 130, 9, 212, 117, 156, 62, 162, 185, 107, 153, 132, 113,
            215, 92, 11, 73, 176, 178, 204, 75, 36, 182, 103, 20, 129, 128, 21, 192,
            228, 197, 100, 232, 142, 90, 206, 174, 80, 65, 133, 229, 44, 4, 19, 110,
            12, 27, 123, 213, 63, 95, 226, 175, 240, 102, 86, 56, 82, 252, 31, 203,
            64, 145, 139, 109, 0, 148, 15, 231, 29, 173, 121, 245, 217, 101, 126, 46,
            22, 209, 166, 184, 177, 78, 104, 186, 211, 155, 227, 43, 250, 170, 193, 255,
            194, 16, 196, 23, 32, 251, 3, 235, 220, 127, 159, 202, 76, 28, 40, 236,
            105, 160, 200, 181, 167, 189, 33, 237, 17, 134, 216, 57, 249, 84, 198, 131
        )

        /**
         * The two packed tables are concatenated, so decryptString indexes cover both parts in
         * this order.
         */
        private val encryptedStrings: Array<String> =
            unpackStrings("", 8, 108, stringMask) + unpackStrings("", 12, 52, stringMask)
        /**
         * Filled lazily by decrypt. A null slot means that entry has not been decoded yet.
         */
        private val decryptedStrings = arrayOfNulls<String>(40)

        /**
         * Packed separately from the message and log texts, with its own mask and cache.
         */
        private val encryptedTooltipKeys: Array<String> = unpackStrings("", 59, 114, tooltipKeyMask)
        private val decryptedTooltipKeys = arrayOfNulls<String>(3)

        private val logger: Logger = Logger.getInstance(Companion::class.java)

        private val errorIcon: Icon = AllIcons.General.BalloonError
        private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

        /**
         * Being a getter, the bundle lookup runs on each read; only the decoded key is cached.
         */
        private val errorTooltipMessage: String
            get() = SplitBackendBundle.message(
                decryptTooltipKey(1647287760 - 29964, -1647287760 - -15498, 37068215473821L.toInt())
            )

        private val forwardedStateTooltipMessage: String
            get() = SplitBackendBundle.message(
                decryptTooltipKey(-1775998500 - -14187, 1775998500 - (-28547).toChar().code, 106637224009503L.toInt())
            )

        private val readOnlyTooltipText: String
            get() = SplitBackendBundle.message(
                decryptTooltipKey(-845794710 - -(-22880).toChar().code, -845794710 - -23470, 53795311134545L.toInt())
            )

        /**
         * The single range check used by the validators, getValidPortNumberOrNull and
         * advisePortValueUpdate.
         */
        private fun isPortNumberValid(port: Int): Boolean {
            val validPortsRange = PortForwardingConfiguration.validPortsRange
            return port in validPortsRange
        }

        // Splits a packed table into length-prefixed chunks and unmasks each one
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, mask: IntArray): Array<String> {
            val result = ArrayList<String>()
            var length = firstLength
            var offset = 0
            while (true) {
                // Takes the next chunk of the current length starting at offset.
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with key XOR the cycling mask entry. For example,
                    // key 108 with mask entry 94 gives 50, so a character code c becomes c XOR 50.
                    chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
                }
                // Interned so that repeated decoded values share one instance.
                result.add(String(chars).intern())
                offset += length
                if (offset >= packed.length) break
                // After each chunk, the next character holds the next chunk's length, and the loop
                // ends once offset reaches the end of the packed text.
                length = packed[offset].code
                offset++
            }
            return result.toTypedArray()
        }

        /**
         * Differs from decryptTooltipKey only in its index mask, shift table, source table and
         * cache.
         */
        private fun decryptString(id: Int, seed: Int, salt: Int): String =
            decrypt(id, seed, salt, 0xffffe9bc.toInt(), stringShifts, encryptedStrings, decryptedStrings)

        private fun decryptTooltipKey(id: Int, seed: Int, salt: Int): String =
            decrypt(id, seed, salt, 0xfffffe59.toInt(), tooltipKeyShifts, encryptedTooltipKeys, decryptedTooltipKeys)

        // Decodes one table entry on first use and caches the result
        private fun decrypt(
            id: Int,
            seed: Int,
            salt: Int,
            indexMask: Int,
            shifts: IntArray,
            encrypted: Array<String>,
            cache: Array<String?>
        ): String {
            // The table index is id XOR salt XOR indexMask, cut to 16 bits. For example, an XOR
            // result of 0x12345 selects slot 0x2345.
            val index = (id xor salt xor indexMask) and 0xffff
            // A cached entry is returned at once, so each entry is decoded at most once.
            cache[index]?.let { return it }
            val chars = encrypted[index].toCharArray()
            // The first character's low byte picks the shift from the 256-entry table.
            val shift = shifts[chars[0].code and 0xff]
            val mixed = seed xor salt
            // Even positions start from the low byte of seed XOR salt minus the shift, wrapped
            // into 0..255. For example, low byte 10 with shift 37 gives -27, which becomes 229.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            // Odd positions use the second byte of seed XOR salt in the same way.
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // The key rotates right by 3 within 8 bits and then mixes in the just-decoded
                    // character. For example, key 1 rotates to 32 before the XOR. Because of this,
                    // each character depends on the ones decoded before it on the same parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val decrypted = String(chars).intern()
            // Stored so later calls with the same index skip decoding.
            cache[index] = decrypted
            return decrypted
        }
    }
}
