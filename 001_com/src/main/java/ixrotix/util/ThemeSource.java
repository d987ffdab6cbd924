package ixrotix.util;

/**
 * ThemeResources only ever assigns THEME_PACKAGE or DEFAULT.
 */
enum ThemeSource {
    POLICY,
    CORE_ASSETS,
    // resources provided from a theme package
    THEME_PACKAGE,
    SYSTEM_SERVICE,
    // no trusted theme package found
    DEFAULT,
}
