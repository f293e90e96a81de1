/*
 * Registers the bridge on the page through exposeObject, wrapped in a BridgeObject and named by
 * Constants.BRIDGE_NAME.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.BridgeObject
import financial.atomic.muppet.Constants
import financial.atomic.muppet.Page
import financial.atomic.muppet.bridge.Bridge

class BridgeInjector(
  private val page: Page,
  private val bridge: Bridge
) {
  suspend fun run() {
    page.exposeObject(Constants.BRIDGE_NAME.value, BridgeObject(bridge))
  }
}
