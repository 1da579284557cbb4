/*
 * Identifies tools the adapter can target; NO_TOOLS groups the rest.
 */
package com.beltarix.pro.allToolsList;

public enum AllToolsID {
    APP_MANAGER,
    LARGE_FILES,
    WATSAPP_CLEANER,
    TELEGRAM,
    SCREENSHOT_CLEANER,
    NO_TOOLS
}
