package com.garrorix.smstar.Weight;

/**
 * Menu popup of the contract screen. The screen only declares a field of this type; its menu is
 * the drawer, so nothing is shown through it.
 */
public class MarketMenuPopup {
}
