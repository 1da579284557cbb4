package app.tools2;

/**
 * Kinds of tool; ToolsAdapter gives NO_TOOLS items no active-state animation or badge.
 */
public enum ToolType {
  APP_MANAGER, LARGE_FILES, WATSAPP_CLEANER, TELEGRAM, SCREENSHOT_CLEANER, NO_TOOLS
}
