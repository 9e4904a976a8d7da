/*
 * Fills a lazy list with five fixed items, in order: the Wi-Fi, DNS and proxy settings sections,
 * then connection actions and a connection test. The first four items get the same configuration.
 * Each of the three settings sections gets its own dialog visibility flag, and only the last two
 * items receive the view model.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.NetworkConfiguration

/**
 * Provides list content for the connection settings screen.
 */
internal class ConnectionSettingsListContent(
    private val config: NetworkConfiguration,
    private val showWifiDialogState: MutableState<Boolean>,
    private val showDnsDialogState: MutableState<Boolean>,
    private val showProxyDialogState: MutableState<Boolean>,
    private val viewModel: ConnectionSettingsViewModel
) : Function1<LazyListScope, Unit> {

    /**
     * Builds the ordered list of connection settings sections.
     */
    override fun invoke(scope: LazyListScope) {
        // These items have no key, so the list tells them apart by their position in this order.
        scope.item {
            WifiSettingsSection(
                config = config,
                showWifiDialogState = showWifiDialogState
            )
        }

        scope.item {
            DnsSettingsSection(
                config = config,
                showDnsDialogState = showDnsDialogState
            )
        }

        scope.item {
            ProxySettingsSection(
                config = config,
                showProxyDialogState = showProxyDialogState
            )
        }

        scope.item {
            ConnectionActionsSection(
                config = config,
                viewModel = viewModel
            )
        }

        scope.item {
            TestConnectionSection(viewModel = viewModel)
        }
    }
}
