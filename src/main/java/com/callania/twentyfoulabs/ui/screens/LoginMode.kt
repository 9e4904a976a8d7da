package com.callania.twentyfoulabs.ui.screens

/**
 * LoginMode - Authentication mode enumeration
 * 
 * Defines the different modes available for login screen:
 * - QR: QR code scanning mode
 * - PIN: PIN entry mode
 * - MANUAL: Manual input mode
 */
enum class LoginMode {
    /** QR code scanning mode */
    QR,
    
    /** PIN entry mode */
    PIN,
    
    /** Manual input mode */
    MANUAL
}
